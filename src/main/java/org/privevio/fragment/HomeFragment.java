/*
 * Holds what list fragments on the home screen have in common: a cached user, a swipe-refresh view
 * to tint, an action mode to close, and a login prompt. Most lifecycle, click, refresh and
 * ActionMode callbacks are empty, and onCreateActionMode returns false. ResumeDatas calls the
 * inherited initApi on every resume. isChangeUser compares the cached user with the global
 * UserContants.userBean and refreshes the cache when they differ.
 */
package org.privevio.fragment;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.privevio.activity.LoginActivity;
import org.privevio.lib.base.fragment.BaseFragment;
import org.privevio.lib.bean.UserBean;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.UserContants;

public class HomeFragment extends BaseFragment implements OnRecyclerViewItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, ActionMode.Callback {

    /**
     * Snapshot of UserContants.userBean, taken in initDatas and updated by isChangeUser.
     */
    protected UserBean userBean;

    protected LinearLayoutManager linearLayoutManager;

    protected SwipeRefreshLayout swipeRefresh;

    protected ActionMode actionMode;


    /**
     * Ends any open action mode and clears the field, so a second call does nothing.
     */
    public void onCancelEdit() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public void setContentView() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initDatas() {
        userBean = UserContants.userBean;
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void ResumeDatas() {
        // Calls initApi again on every resume.
        initApi();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Tints the refresh spinner with the current theme color; it does nothing until a swipeRefresh
     * has been assigned.
     */
    public void setSwipeSchemeColors() {
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), SharedUtils.getThemeColor(getActivity())));
        }
    }

    @Override
    public void OnItemClick(View view, int pos) {

    }

    @Override
    public void OnItemLongClick(View view, int pos) {

    }

    /**
     * Confirming the prompt opens LoginActivity; cancelling only closes the dialog.
     */
    public void login() {
        new XPopup.Builder(getActivity())
                .asConfirm("登录提醒", "您未登录，请先进行登录", "取消", "去登录", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Jump(LoginActivity.class);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false stops the action mode from starting.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    /**
     * Returns true and copies the global user when it differs from the cached one: logged in,
     * logged out, a different unionid, or a different id. When both are null, or both match on
     * unionid and id, it returns false and leaves the cache as it is.
     */
    protected boolean isChangeUser() {
        if (userBean == null) {
            if (UserContants.userBean != null) {
                userBean = UserContants.userBean;
                return true;
            }
        } else {
            if (UserContants.userBean == null) {
                userBean = UserContants.userBean;
                return true;
            }

            // Reached only when both users are non-null, so unionid is compared first, then id.
            if (!userBean.getUnionid().equals(UserContants.userBean.getUnionid())) {
                userBean = UserContants.userBean;
                return true;
            }

            if (userBean.getId() != UserContants.userBean.getId()) {
                userBean = UserContants.userBean;
                return true;
            }
        }
        return false;
    }
}
