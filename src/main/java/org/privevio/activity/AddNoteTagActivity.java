/*
 * Lets the user pick tags for one note, identified by the "chapterId" extra, and save them. On
 * start it requests the user's own labels and the note's current labels. Every response goes
 * through onSuccess, which picks a handler case by the body's class rather than by request type.
 * Once both lists are in, setSelected ticks the labels the note already has, whichever response
 * arrives first. The done action saves the comma-joined selected ids and posts event 8001. The new
 * action opens a LabelView popup, whose completion saves new labels and reloads the list.
 */
package org.privevio.activity;

import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.privevio.adapter.ChapterLabelAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ChapterLablesBean;
import org.privevio.lib.bean.CommonBean;
import org.privevio.lib.bean.LabelListsBean;
import org.privevio.lib.bean.UserLabelBean;
import org.privevio.lib.bean.UserLabelListsBean;
import org.privevio.lib.event.LabelEventMsg;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.OnLabelListener;
import org.privevio.view.EmptyView;
import org.privevio.view.LabelView;

import retrofit2.Response;

/**
 * 为笔记添加标签页面
 */
public class AddNoteTagActivity extends BaseActivity implements OnLabelListener, AdapterView.OnItemClickListener {
    private CommonBean commonBean;
    private ListView lvLabels;
    private ChapterLabelAdapter labelAdapter;

    /**
     * Set when the new action finds no cached label list, so that case 3 opens the popup once the
     * list has been fetched; cleared after any label-list response and on failure.
     */
    private boolean isLabel = false;
    /**
     * Set only by onCompleteLabel, so case 1 posts event 8003 only for the reload that follows
     * saving new labels, not for the first load.
     */
    private boolean isUserLabel = false;

    private UserLabelListsBean userLabelListsBean;
    private ChapterLablesBean chapterLablesBean;
    private LabelListsBean labelListsBean;
    /**
     * Kept as a field because the selection is built when saving starts but is still needed in
     * case 4 to fill the event.
     */
    private String labelIds = "";

    private long chapterId;
    private EmptyView emptyView;
    private LabelView labelView;
    private BasePopupView labelPopupView;

    /**
     * Created when the activity is constructed, so the default constructor ties it to that
     * thread's looper. All view updates from network responses are applied here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    userLabelListsBean = (UserLabelListsBean) msg.obj;
                    if (userLabelListsBean != null && userLabelListsBean.getStateCode() == 0) {
                        if (userLabelListsBean.getData() != null && userLabelListsBean.getData().size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            // Caches the list in static shared state that other screens can read.
                            UserContants.userNoteLabels = userLabelListsBean.getData();
                            labelAdapter = new ChapterLabelAdapter(userLabelListsBean.getData());
                            lvLabels.setAdapter(labelAdapter);
                            // Runs even if the note's labels have not arrived yet; case 2 runs it
                            // again, so the ticks are right in either order.
                            setSelected();

                            if (isUserLabel) {
                                LabelEventMsg msgBean = new LabelEventMsg();
                                msgBean.setType(8003);
                                EventBus.getDefault().post(msgBean);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Cleared whatever the outcome, so a later plain reload does not post 8003
                    // again.
                    isUserLabel = false;
                    break;
                case 2:
                    chapterLablesBean = (ChapterLablesBean) msg.obj;
                    // The state code is not checked here because setSelected checks it together
                    // with the user list.
                    if (chapterLablesBean != null ) {
                        setSelected();
                    }
                    break;
                case 3:
                    labelListsBean = (LabelListsBean) msg.obj;
                    if (labelListsBean != null && labelListsBean.getStateCode() == 0 && labelListsBean.getData()!=null) {
                        // Cached globally so that later presses of the new action open the popup
                        // without another request.
                        UserContants.noteLabels = labelListsBean.getData();
                        if (isLabel) {
                            showAddLabel();
                        }
                    }
                    isLabel = false;
                    break;
                case 4:
                    // Result of the save request; any non-null CommonBean body lands here.
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null ) {
                        if (commonBean.getStateCode() == 0) {
                            // On success, posts event 8001 with the note id and the saved id
                            // string, then closes the screen. On failure, it shows the server
                            // message and stays open.
                            LabelEventMsg msgBean = new LabelEventMsg();
                            msgBean.setType(8001);
                            msgBean.setChapterId(chapterId);
                            msgBean.setLabelIds(labelIds);
                            EventBus.getDefault().post(msgBean);
                            finish();
                        } else {
                            ToastUtils.show(AddNoteTagActivity.this, commonBean.getMsg());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reused for each response; a fresh Message is made every time, so a queued one is never
     * overwritten.
     */
    private Message msg;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_note_tag);
    }

    @Override
    public void initViews() {
        lvLabels = (ListView) findViewById(R.id.lvLabels);
        emptyView = (EmptyView)findViewById(R.id.emptyView);
        labelView = new LabelView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.add_tag_name));
        // Falls back to 0 when the extra is missing, and that 0 is then sent as the note id.
        chapterId = getIntent().getLongExtra("chapterId", 0);
        emptyView.setEmptyContent("您还没有标签，赶快添加吧！");
        // Kept hidden until case 1 decides. Without a logged-in user no list request is made, so
        // it stays hidden.
        emptyView.setVisibility(View.GONE);
        getLabels();
        getNoteLabels();
    }

    private void getLabels() {
        if (UserContants.userBean != null) {
            sendParams(apiAskService.userLabelLists(), 2);
        }
    }

    private void getNoteLabels() {
        sendParams(apiAskService.noteLabels(chapterId), 0);
    }

    @Override
    public void setListener() {
        labelView.setOnLabelListener(this);
        lvLabels.setOnItemClickListener(this);
    }

    @Override
    public void setDatas() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_label, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_done) {
            if (userLabelListsBean != null && userLabelListsBean.getData() != null
                    && userLabelListsBean.getData().size() != 0) {

                // Stored in the field before sending so that case 4 can post the exact ids that
                // were saved.
                labelIds = getLabelIds();
                if (StringUtils.isEmpty(labelIds)) {
                    ToastUtils.show(this, "请选择标签");
                    return true;
                }
                // The params map belongs to the base class and is rebuilt for each save.
                params = new HashMap<>();
                params.put("id", chapterId + "");
                params.put("labelIds", labelIds);
                sendParams(apiAskService.noteLableSave(params), 1);
            } else {
                ToastUtils.show(this, "您还没有标签，赶快添加吧！");
            }
        } else if (id == R.id.action_new) {
            // Opens the popup at once when labels are cached. Otherwise it fetches them and lets
            // case 3 open it.
            if (UserContants.noteLabels != null && UserContants.noteLabels.size() != 0) {
                showAddLabel();
            } else {
                isLabel = true;
                getLabelLists(1);
            }
        }
        return true;
    }

    /**
     * Joins the ids of the selected user labels with commas and drops the trailing comma. For
     * example, with ids 3 and 7 selected, the text "3,7," becomes "3,7". With nothing selected it
     * returns "", which the done action rejects.
     */
    private String getLabelIds() {
        String labs = "";
        int size = userLabelListsBean.getData().size();
        for (int i = 0; i < size; i++) {
            if (userLabelListsBean.getData().get(i).isSelected()) {
                labs += userLabelListsBean.getData().get(i).getLabelId() + ",";
            }
        }
        if (!StringUtils.isEmpty(labs)) {
            labs = labs.substring(0, labs.length() - 1);
        }
        return labs;
    }

    private void showAddLabel() {
        // Refreshes the popup's adapter from the current cache before it is shown. The popup view
        // is built once and reused on later opens.
        labelView.setAdapter();
        if (labelPopupView != null) {
            labelPopupView.show();
        } else {
            labelPopupView = new XPopup.Builder(this)
                    .asCustom(labelView)
                    .show();
        }
    }

    private void getLabelLists(int type) {
        // The type is only passed on as the request tag; responses are routed by body class, not
        // by this value.
        sendParams(apiAskService.labelLists(), type);
    }

    @Override
    public void onSuccess(Response response, int requestType) {
        super.onSuccess(response, requestType);
        msg = new Message();
        // The order of these checks matters only if one bean class extends another. A body that
        // matches none of them leaves what at 0, which the handler ignores.
        if (response.body() instanceof UserLabelListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof ChapterLablesBean) {
            msg.what = 2;
        } else if (response.body() instanceof LabelListsBean) {
            msg.what = 3;
        } else if (response.body() instanceof CommonBean) {
            msg.what = 4;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String errorMsg, int requestType) {
        // Clearing both flags keeps a later, unrelated response from opening the popup or posting
        // 8003.
        super.onFailure(errorMsg, requestType);
        isLabel = false;
        isUserLabel = false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCompleteLabel(String labels) {
        // Marks the next user-label response as a reload after saving, so case 1 posts event 8003.
        isUserLabel = true;
        sendParams(apiAskService.userLabelSave(labels), 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the tapped label's selection in the shared list that getLabelIds later reads.
        userLabelListsBean.getData().get(position).setSelected(!userLabelListsBean.getData().get(position).isSelected());
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every user label whose id appears in the note's label ids, comparing with == and
     * stopping at the first match. For example, note ids [5] and user label ids [2, 5] tick only
     * the second label. It only ever sets labels to selected, never clears them. It does nothing
     * until both responses are present and report state code 0.
     */
    private void setSelected() {
        if (chapterLablesBean != null && chapterLablesBean.getStateCode() == 0
                && userLabelListsBean != null && userLabelListsBean.getStateCode() == 0
                && chapterLablesBean.getData()!=null && userLabelListsBean.getData() != null){
            int len = chapterLablesBean.getData().size();
            int userLabelsLen = userLabelListsBean.getData().size();
            for (int i = 0; i < len; i++) {
                for (int j = 0; j < userLabelsLen; j++) {
                    if (userLabelListsBean.getData().get(j).getLabelId() == chapterLablesBean.getData().get(i)) {
                        userLabelListsBean.getData().get(j).setSelected(true);
                        break;
                    }
                }
            }
        }
        // The adapter may still be null when the note's labels arrive before the user's list.
        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
        }
    }
}
