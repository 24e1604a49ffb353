/*
 * Builds a two-page document screen: a ViewPager2 with the cloud page at index 0 and the local
 * page at index 1, linked to a TabLayout whose tabs are custom TextViews. afterInitView creates
 * the pages and adapter and then attaches the tabs, so it needs the views found in initView. Tab
 * selection keeps isCloud in step with the visible page, and the search button passes that flag to
 * SearchDocsActivity, or asks the user to log in when no user is set. dispatchEvent sends an event
 * to the page its way names and switches to that tab when the page reports it handled the event.
 * onFragmentResume refreshes the avatar from the current user.
 */
package cn.cytara.word.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;

import cn.cytara.word.R;
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.QuickLoginActivity;
import cn.cytara.word.activity.SearchDocsActivity;
import cn.cytara.word.adapter.DocPagerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class DocFragment extends BaseFragment {

    /**
     * Passed to showConfirmDialog and checked again in onDialogConfirmed, so confirming that
     * dialog opens QuickLoginActivity.
     */
    public static final int LOGIN_REQUEST_CODE = 20001;
    public List<String> titles;
    public List<Fragment> fragments;
    public ImageView avatarView;
    public FloatingActionButton createFab;
    public ImageView searchIcon;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public DocPagerAdapter pagerAdapter;
    public MyLocalDocFragment localFragment;
    public MyCloudDocFragment cloudFragment;
    /**
     * True while tab 0 (cloud) is selected; it starts true because the pager opens on index 0
     * before any selection callback runs.
     */
    public Boolean isCloud = Boolean.TRUE;
    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_doc;
    }

    @Override
    public void onClick(View v) {
        // The create button only acts when the host is MainActivity; under any other host the
        // click does nothing.
        if (v.getId() == R.id.fabCreate) {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).showCreateDocsPopup();
        }else if (v.getId() == R.id.ivSearch){
            // Searching needs a logged-in user; without one a confirm dialog is shown and the
            // search screen is not opened.
            if (UserConfig.currentUser == null){
                showConfirmDialog("登录提醒","您未登录，请先登录","取消","去登录",Color.parseColor("#282828"),LOGIN_REQUEST_CODE);
                return;
            }
            intent = new Intent(getActivity(), SearchDocsActivity.class);
            intent.putExtra("isCloud",isCloud);
            startIntent(intent);
        }else if (v.getId() == R.id.ivAvatar){
            // Asks MainActivity to switch to its tab at index 2; under another host the click is
            // ignored.
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).switchTab(2);
        }
    }

    @Override
    public void initView() {
        avatarView = rootView.findViewById(R.id.ivAvatar);
        createFab = rootView.findViewById(R.id.fabCreate);
        tabLayout = rootView.findViewById(R.id.tabDocIndicator);
        searchIcon = rootView.findViewById(R.id.ivSearch);
        viewPager = rootView.findViewById(R.id.viewDocPager);
    }

    @Override
    public void initData() {

    }

    @Override
    public void afterInitView() {
        // titles and fragments are index-aligned: position 0 is the cloud title and page, position
        // 1 the local ones, an order that setupTabs, onTabSelected and dispatchEvent all rely on.
        titles = new ArrayList<>();
        titles.add("云端");
        titles.add("本地");
        // 初始化云端和本地文档页面
        localFragment = new MyLocalDocFragment();
        cloudFragment = new MyCloudDocFragment();
        fragments = new ArrayList<>();
        fragments.add(cloudFragment);
        fragments.add(localFragment);
        pagerAdapter = new DocPagerAdapter(getActivity(), fragments);
        // The adapter has to be set before setupTabs, because TabLayoutMediator.attach fails on a
        // pager with no adapter.
        viewPager.setAdapter(pagerAdapter);
        setupTabs();
    }

    private void setupTabs() {
        // One layout params object is shared by every tab view, making each text view fill its
        // whole tab.
        LinearLayout.LayoutParams a = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Guards against positions past the titles list; such a tab would get no custom
                // view and keep the default look.
                if (position >= 0 && position < titles.size()){
                    TextView tabView = new TextView(getActivity());
                    TextViewCompat.setTextAppearance(tabView,R.style.DocTabButton);
                    tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tabView.setGravity(Gravity.CENTER);
                    // Every tab starts grey; position 0 is then made dark and fake bold because it
                    // is the page shown first, the same look onTabSelected gives a selected tab.
                    tabView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.lib.R.color.colorBBB));
                    if (position == 0){
                        tabView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.viewlib.R.color.titleBlack));
                        FakeBoldUtils.setFakeBold(tabView);
                    }
                    tabView.setText(titles.get(position));
                    tabView.setLayoutParams(a);
                    tab.setCustomView(tabView);
                }
            }
        }).attach();
    }

    @Override
    public void initListener() {
        createFab.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only position 0 is cloud, so selecting any other tab sets isCloud to false and
                // later searches use the local flag.
                isCloud = tab.getPosition() == 0;
                if (tab.getCustomView() != null){
                    TextView textView = (TextView) tab.getCustomView();
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.viewlib.R.color.titleBlack));
                        // Sets the paint's fake-bold flag directly; onTabUnselected clears it
                        // again so only the selected tab looks bold.
                        textView.getPaint().setFakeBoldText(true);
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null){
                    TextView textView = (TextView) tab.getCustomView();
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(getContext(), cc.norsavio.lib.R.color.colorBBB));
                        textView.getPaint().setFakeBoldText(false);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onFragmentResume() {
        // A logged-in user gets CENTER_CROP with either the remote image, loaded with a 16dp value
        // converted to pixels, or the default user avatar; a logged-out state uses CENTER and a
        // different placeholder.
        if (UserConfig.currentUser != null) {
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (UserConfig.currentUser.getInfo() != null && !TextUtils.isEmpty(UserConfig.currentUser.getInfo().getImgUrl())) {
                //显示头像
                ImgUtils.loadAvatar(getContext(),UserConfig.currentUser.getInfo().getImgUrl(),avatarView,(int) DisplayUtils.dp2px(getContext(),16));
            } else {
                avatarView.setImageResource(cc.norsavio.lib.R.mipmap.icon_default_user_avatar);
            }
        }else {
            avatarView.setScaleType(ImageView.ScaleType.CENTER);
            avatarView.setImageResource(cc.norsavio.lib.R.mipmap.icon_detalut_avatar);
        }
    }

    @Override
    public void onDialogConfirmed(int requestCode) {
        if (requestCode == LOGIN_REQUEST_CODE){
            startActivityOf(QuickLoginActivity.class);
        }
    }

    public void dispatchEvent(HandleEventMsg msg){
        // Null events are ignored.
        if (msg == null) return;
        // Events with way CLOUD go to cloudFragment and every other way goes to localFragment. A
        // page is consulted only while it is added, and its tab is selected only when the handler
        // returns true; for example a handled CLOUD event selects tab 0, whose listener then sets
        // isCloud to true.
        if (msg.getWay() == HandleEventMsg.Way.CLOUD){
            if (cloudFragment != null && cloudFragment.isAdded() && cloudFragment.handleDocEvent(msg)){
                tabLayout.getTabAt(0).select();
            }
        }else {
            if (localFragment != null && localFragment.isAdded() && localFragment.handleEvent(msg)){
                tabLayout.getTabAt(1).select();
            }
        }
    }
}
