package cc.norsavio.baselib.listener;

/**
 * Set-up hooks of the base activity and fragment, called in this order by
 * BaseActivity.onCreate: initView, initUserState, onBeforeInitTitle (set the layout),
 * initTopViews, onAfterInitTitle, onBeforeInitLoading, onAfterInitLoading, onViewsReady (find the
 * views), afterViewsReady, onBeforeRegisterLaunchers, onInitFinished; and by
 * BaseFragment.onCreateView: initLayout, initParams, beforeInitView, initView, afterInitView,
 * initListener, initData. Hooks a class does not need stay empty.
 */
public interface OnInitListener {

    default void initView() {
    }

    default void initUserState() {
    }

    default void onBeforeInitTitle() {
    }

    default void initTopViews() {
    }

    default void onAfterInitTitle() {
    }

    default void onBeforeInitLoading() {
    }

    default void onAfterInitLoading() {
    }

    default void onViewsReady() {
    }

    default void afterViewsReady() {
    }

    default void onInitFinished() {
    }

    default void onPageResume() {
    }

    default void initLayout() {
    }

    default void initParams() {
    }

    default void beforeInitView() {
    }

    default void afterInitView() {
    }

    default void initListener() {
    }

    default void initData() {
    }

    default void onFragmentResume() {
    }
}
