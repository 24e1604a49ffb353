/*
 * Lists the images in the app's external export/img folder and lets the user pick one to delete or
 * send. The handler's selectPos field links the pieces: an item click or a name match from the
 * intent sets it, and the delete and send buttons act on it. A delete removes the file, the list
 * entry and the row, then resets the selection to -1 and pushes it to the adapter after 500 ms.
 * When the intent's name matches a file, that file is selected and scrolled into view.
 */
package org.privevio.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.privevio.adapter.FileManagerAdapter;
import org.privevio.lib.base.fragment.BaseFragment;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.SendUtils;
import org.privevio.view.EmptyView;

public class ImgFragment extends BaseFragment implements OnRecyclerViewItemClickListener {

    /**
     * Keeps the confirm dialog that delDialog creates; nothing else reads it.
     */
    private BasePopupView delPopupView;

    /**
     * The three handler message codes below: deleting the selected file, pushing the current
     * selection to the adapter, and scrolling to the selection.
     */
    private static final int DELFILE = 3001;

    private static final int UPDATE = 3002;

    private static final int SELECTPOS = 3003;

    protected LinearLayoutManager linearLayoutManager;

    private List<File> listFiles;

    private String exportFilePath;

    private File[] files;

    private RecyclerView recyclerFiles;

    /**
     * Index of the selected file in listFiles, or -1 when nothing is selected.
     */
    private int selectPos = -1;

    private FileManagerAdapter fileManagerAdapter;

    private TextView tvDel, tvSend;

    private String name;

    private EmptyView emptyView;

    /**
     * Does the list and adapter updates for delete, reselect and scroll on the main thread, in
     * response to messages sent by the dialog and setFiles.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELFILE:
                    // The file is deleted from disk before its entry is removed, because the path
                    // comes from listFiles.
                    FileUtils.deleteFile(listFiles.get(selectPos).getPath());
                    listFiles.remove(selectPos);
                    fileManagerAdapter.notifyItemRemoved(selectPos);
                    // Cleared before the range update, so the rows rebind with no selection.
                    selectPos = -1;
                    fileManagerAdapter.notifyItemRangeChanged(0, listFiles.size());
                    if (listFiles.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Sends the cleared selection (-1) to the adapter after 500 ms.
                    sendEmptyMessageDelayed(UPDATE, 500);
                    break;
                case UPDATE:
                    fileManagerAdapter.setSelectPos(selectPos);
                    break;
                case SELECTPOS:
                    // Scrolls to the file that setFiles matched from the intent's name.
                    recyclerFiles.smoothScrollToPosition(selectPos);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Both buttons need a selected image; without one, a toast appears and nothing else
        // happens.
        if (selectPos < 0) {
            ToastUtils.show(getActivity(), "请选择操作图片");
            return;
        }
        switch (v.getId()) {
            case R.id.tvDel:
                delDialog();
                break;
            case R.id.tvSend:
                File file = listFiles.get(selectPos);
                if (file != null) {
                    // Sends the selected file through SendUtils.sendPc.
                    SendUtils.sendPc(getActivity(), file);
                }
                break;
        }
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_img;
    }

    @Override
    public void initViews() {
        this.recyclerFiles = view.findViewById(R.id.recyclerFiles);
        this.tvDel = view.findViewById(R.id.tvDel);
        this.tvSend = view.findViewById(R.id.tvSend);
        this.emptyView = view.findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {
        this.name = getActivity().getIntent().getStringExtra("name");
        // Export folder inside the app-specific external storage; setFiles lists its entries.
        exportFilePath = getActivity().getExternalFilesDir(null) + "/export/img";

        emptyView.setEmptyContent("本地暂无导出图片");
        emptyView.setVisibility(View.GONE);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerFiles.setLayoutManager(linearLayoutManager);
        recyclerFiles.setItemAnimator(new DefaultItemAnimator());
        setFiles();
    }

    @Override
    public void setDatas() {

    }

    /**
     * Builds a new list from the export folder. listFiles returns null when the folder is missing
     * or cannot be read, and then only the empty view is shown.
     */
    private void setFiles() {
        listFiles = new ArrayList<>();
        try {
            files = new File(exportFilePath).listFiles();
            if (files == null) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            for (int i = 0; i < files.length; i++) {
                listFiles.add(files[i]);
            }
            fileManagerAdapter = new FileManagerAdapter(listFiles, getActivity(), this, 2);
            recyclerFiles.setAdapter(fileManagerAdapter);
            if (listFiles.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                if (!StringUtils.isEmpty(name)) {
                    for (int i = 0; i < listFiles.size(); i++) {
                        // Selects the first file whose name contains the intent's name anywhere.
                        // For example, "scan" matches "my_scan_1.png".
                        if (listFiles.get(i).getName().indexOf(name) >= 0) {
                            fileManagerAdapter.setSelectPos(i);
                            selectPos = i;
                            // The scroll is sent through the handler 200 ms later, after the
                            // adapter has been attached.
                            handler.sendEmptyMessageDelayed(SELECTPOS, 200);
                            break;
                        }
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setListener() {
        tvDel.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @Override
    public void OnItemClick(View view, int pos) {
        // Selecting an item only moves the highlight; deleting or sending waits for a button.
        selectPos = pos;
        fileManagerAdapter.setSelectPos(selectPos);
    }

    @Override
    public void OnItemLongClick(View view, int pos) {

    }

    @Override
    public void ResumeDatas() {

    }


    /**
     * Only the confirm button triggers the delete, by sending DELFILE; dismissing the dialog
     * changes nothing.
     */
    private void delDialog() {
        delPopupView = new XPopup.Builder(getActivity())
                .asConfirm("删除提醒", "确定要删除此图片吗？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                handler.sendEmptyMessage(DELFILE);
                            }
                        }).show();
    }
}
