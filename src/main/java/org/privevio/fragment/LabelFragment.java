/*
 * Shows the signed-in user's note labels in a pull-to-refresh list, keeping a JSON copy on disk
 * and a shared copy in UserContants.userNoteLabels. initDatas fills the list from the cache file
 * first, then asks the server. onSuccess hands each response to the handler by body type: case 1
 * rebuilds the list and case 2 removes a deleted label, and both rewrite the cache. A long press
 * starts a support action mode whose delete item opens a confirm popup and sends a delete request
 * for selectPos. One ArrayList is bound to the adapter and assigned to the shared field, so it is
 * changed in place rather than replaced.
 */
package org.privevio.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.privevio.activity.HomeActivity;
import org.privevio.activity.JQApplication;
import org.privevio.activity.LabelNotesActivity;
import org.privevio.adapter.UserLabelAdapter;
import org.privevio.lib.bean.UserLabelBean;
import org.privevio.lib.bean.UserLabelDelBean;
import org.privevio.lib.bean.UserLabelListsBean;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.OnLabelListener;

import retrofit2.Response;

public class LabelFragment extends HomeFragment implements OnLabelListener {

    private RecyclerView recyclerLabels;
    private TextView tvEmptyLabel;

    /**
     * Adapter position of the chosen label, -1 when none; delLabel sends a request only when it is
     * above -1, and onDestroyActionMode resets it.
     */
    private int selectPos = -1;
    private final static int SAVELABEL = 2001;
    /**
     * One cache file for every account on the device; getCacheLabels accepts its contents only
     * when the first entry belongs to the current user.
     */
    private final static String labelPath = JQApplication.AppPath+"/cache/userlabels.json";
    private UserLabelDelBean userLabelDelBean;
    private UserLabelAdapter userLabelAdapter;

    private BasePopupView delPopupView;

    private List<UserLabelBean> listUserLabels;

    private UserLabelListsBean userLabelListsBean;
    private Message msg;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment; what 1 and 2 come from onSuccess, and SAVELABEL comes from
     * updateUserLabelLists.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://标签列表
                    userLabelListsBean = (UserLabelListsBean) msg.obj;
                    // The list is cleared before the response is checked, so a null body, a
                    // non-zero state code or null data leaves it empty, and the cache below is
                    // then overwritten with an empty array.
                    listUserLabels.clear();
                    if (userLabelListsBean != null){
                        if (userLabelListsBean.getStateCode() == 0) {
                            if (userLabelListsBean.getData() != null) {
                                if (userLabelListsBean.getData().size() > 0) {
                                    listUserLabels.addAll(userLabelListsBean.getData());
                                }
                            }
                        }
                    }
                    // Points the shared field at this same instance so other screens see the
                    // labels just loaded.
                    UserContants.userNoteLabels = listUserLabels;
                    FileUtils.writeFile(labelPath, new Gson().toJson(listUserLabels), false);
                    if (listUserLabels.size() == 0){
                        tvEmptyLabel.setVisibility(View.VISIBLE);
                    }else {
                        tvEmptyLabel.setVisibility(View.GONE);
                    }
                    swipeRefresh.setRefreshing(false);
                    userLabelAdapter.notifyDataSetChanged();
                    break;
                case 2://删除标签
                    userLabelDelBean = (UserLabelDelBean) msg.obj;
                    if (userLabelDelBean != null){
                        // The server message is shown whether or not the delete succeeded; the
                        // list changes only for state code 0 with data present.
                        ToastUtils.show(getActivity(), userLabelDelBean.getMsg());
                        if (userLabelDelBean.getStateCode() == 0){
                            if (userLabelDelBean.getData() != null){
                                setUserLabelLists();
                                FileUtils.writeFile(labelPath, new Gson().toJson(listUserLabels), false);
                                onCancelEdit();
                            }
                        }
                    }
                    // Only shows the empty hint and never hides it, since a deletion can only
                    // shrink the list.
                    if (listUserLabels.size() == 0){
                        tvEmptyLabel.setVisibility(View.VISIBLE);
                    }
                    break;
                // Posted by updateUserLabelLists: refreshes the whole adapter and rewrites the
                // cache from the list copied out of the shared field.
                case SAVELABEL:
                    if (userLabelAdapter != null){
                        userLabelAdapter.notifyDataSetChanged();
                    }
                    FileUtils.writeFile(labelPath,new Gson().toJson(listUserLabels),false);
                    break;
            }
        }
    };

    /**
     * Removes the first label whose id matches the one returned in the delete response; the loop
     * stops at the first hit, so with duplicate ids only one entry goes.
     */
    private void setUserLabelLists() {
        int size = listUserLabels.size();
        for (int i = 0;i < size;i ++){
            if (listUserLabels.get(i).getLabelId() == userLabelDelBean.getData().getLabelId()){
                listUserLabels.remove(i);
                userLabelAdapter.notifyItemRemoved(i);
                break;
            }
        }
        // Rebinds every remaining row because rows after the removed one have moved up; for
        // example, deleting position 1 of 4 leaves rows 0 to 2 to rebind.
        userLabelAdapter.notifyItemRangeChanged(0,listUserLabels.size());
        UserContants.userNoteLabels = listUserLabels;
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_label;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvEmptyLabel = view.findViewById(R.id.tvEmptyLabel);
        recyclerLabels = view.findViewById(R.id.recyclerLabels);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
    }

    @Override
    public void initDatas() {
        super.initDatas();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerLabels.setLayoutManager(linearLayoutManager);
        recyclerLabels.setItemAnimator(new DefaultItemAnimator());
        listUserLabels = new ArrayList<>();
        // The cache is read before the adapter exists, so the first layout can show stored labels
        // while the request is in flight.
        getCacheLabels();
        userLabelAdapter = new UserLabelAdapter(listUserLabels, getActivity(),this);
        recyclerLabels.setAdapter(userLabelAdapter);
        // Passing true keeps the cached entries on screen; with idx 1 the load case becomes 2 when
        // the cache was empty and 0 when it held labels.
        getLabels(true,1);
        if (listUserLabels.size() > 0){
            tvEmptyLabel.setVisibility(View.GONE);
            disMissLoading();
            UserContants.userNoteLabels = listUserLabels;
        }
    }

    /**
     * Any failure is swallowed and leaves the list as it was, whether it is a missing or malformed
     * file or an empty JSON array whose get(0) throws.
     */
    private void getCacheLabels() {
        try {
            if (UserContants.userBean != null){
                if (FileUtils.isFileExist(labelPath)){
                    StringBuilder sb = FileUtils.readFile(labelPath, "utf-8");
                    List<UserLabelBean> lists = Arrays.asList(new Gson().fromJson(sb.toString(), UserLabelBean[].class));
                    if (lists != null){
                        if (lists.size() >= 0){
                            // Only the first entry's user id is compared, so the cache is taken or
                            // dropped as a whole.
                            if (lists.get(0).getUserId() == UserContants.userBean.getId()){
                                listUserLabels.addAll(lists);
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public void ResumeDatas() {
        super.ResumeDatas();
        if (isChangeUser()){//用户登录状态改变时
            // Passing false clears the visible and shared lists before refetching, so the previous
            // user's labels disappear at once.
            getLabels(false,1);
        }
    }

    //获取标签列表
    private void getLabels(boolean isSwipeRefresh,int idx) {
        // A plain reload empties both the shared list and this one first; pull-to-refresh and the
        // initial load keep what is shown until the response arrives.
        if (!isSwipeRefresh) {
            UserContants.userNoteLabels.clear();
            listUserLabels.clear();
            userLabelAdapter.notifyDataSetChanged();
        }
        if (UserContants.userBean != null){
            // Load case trace: pull-to-refresh passes idx 0 and always gets 0, while Refresh and
            // ResumeDatas have just cleared the list, so size 0 with idx 1 gives 2.
            sendParams(apiAskService.userLabelLists(),listUserLabels.size() <= 0 && idx != 0 ? 2 : 0);
        }else {
            // Without a signed-in user nothing is requested; the spinner stops and the empty hint
            // stays hidden rather than claiming there are no labels.
            swipeRefresh.setRefreshing(false);
            if (isSwipeRefresh){//下拉刷新时
                login();
            }
            disMissLoading();
            tvEmptyLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getLabels(true,0);
    }

    @Override
    public void Refresh() {
        getLabels(false,1);
    }

    /**
     * 标签变更更新标签列表
     */
    public void updateUserLabelLists(){
        // Returns early when initDatas has not yet created the list.
        if (listUserLabels == null)return;
        if (UserContants.userNoteLabels != null){
            listUserLabels.clear();
            listUserLabels.addAll(UserContants.userNoteLabels);
        }else {
            listUserLabels.clear();
        }
        // The adapter refresh and cache write happen in the SAVELABEL case 200 ms later, not
        // during this call.
        handler.sendEmptyMessageDelayed(SAVELABEL,200);
    }

    /**
     * onItemClick 标签事件
     * @param v
     * @param position
     */
    @Override
    public void OnItemClick(View v, int position) {
        // In action mode a tap only moves the highlight to another label; otherwise it opens that
        // label's notes, passing its name and id.
        if (HomeActivity.isActionMode){
            this.selectPos = position;
            userLabelAdapter.setSelectPos(this.selectPos);
            userLabelAdapter.setEdit(true);
        }else {
            intent = new Intent(getActivity(), LabelNotesActivity.class);
            intent.putExtra("title",listUserLabels.get(position).getName());
            intent.putExtra("labelId",listUserLabels.get(position).getLabelId());
            Jump(intent);
        }
    }

    /**
     * 长按事件
     * @param v
     * @param position
     */
    @Override
    public void OnItemLongClick(View v, int position) {
        // The selection is updated before the action-mode check, so a long press during an active
        // mode only moves the highlight; only the first press starts the mode, with this fragment
        // as its callback.
        this.selectPos = position;
        userLabelAdapter.setSelectPos(this.selectPos);
        userLabelAdapter.setEdit(true);
        if (HomeActivity.isActionMode)return;
        HomeActivity.isActionMode = true;
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu){
        mode.getMenuInflater().inflate(R.menu.menu_action_edit_label,menu);
        menu.findItem(R.id.action_del).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed, so the delete item stays as
        // inflated.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_del){
            delDialog();
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // However the mode ends, a pending delete prompt is closed, the shared action-mode flag is
        // cleared and the highlight is removed.
        if (delPopupView != null){
            if (delPopupView.isShow()){
                delPopupView.dismiss();
            }
        }
        HomeActivity.isActionMode = false;
        actionMode = null;
        selectPos = -1;
        userLabelAdapter.setSelectPos(selectPos);
        userLabelAdapter.setEdit(false);
    }

    private void delDialog() {
        delPopupView = new XPopup.Builder(getActivity())
            .asConfirm("删除提醒", "确定要删除此标签吗？",
            new OnConfirmListener() {
                @Override
                public void onConfirm() {
                delLabel();
                }
            }).show();
    }

    /**
     * 删除标签
     */
    private void delLabel() {
        // Sends nothing unless a mode is active and a label is selected; the delete request uses
        // load case 1.
        if (HomeActivity.isActionMode && selectPos > -1){
            sendParams(apiAskService.userLabelDel(listUserLabels.get(selectPos).getLabelId()),1);
        }
    }

    @Override
    public void onSuccess(Response response, int loadCase) {
        super.onSuccess(response, loadCase);
        // what stays 0 for any other body type, and the handler has no case for 0, so such
        // responses are ignored.
        msg = new Message();
        if (response.body() instanceof UserLabelListsBean){
            msg.what = 1;
        }else if (response.body() instanceof UserLabelDelBean){
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onCompleteLabel(String value){
        // A new label name is saved on the server only for a signed-in user; otherwise login is
        // started instead.
        if (UserContants.userBean != null){
            sendParams(apiAskService.userLabelSave(value),1);
        }else {
            login();
        }
    }
}
