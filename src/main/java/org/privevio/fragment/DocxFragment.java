/*
 * Lists the Word exports found under export/docx in the app's external files folder. The user
 * picks one, then either sends it with SendUtils or deletes it after a confirmation popup. The
 * chosen row is held in selectPos and mirrored into FileManagerAdapter. Deletion, the delayed
 * selection reset that follows it and the scroll to a preselected file all pass through the
 * handler, so they run in message order. A name passed in the activity intent preselects the first
 * file whose name contains it.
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

public class DocxFragment extends BaseFragment implements OnRecyclerViewItemClickListener {
    protected LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerFiles;
    private TextView tvDel, tvSend;
    private FileManagerAdapter fileManagerAdapter;
    private List<File> listFiles;
    private int selectPos = -1;
    /**
     * Raw result of listFiles; its order carries into listFiles and so into the order of the rows.
     */
    private File[] files;
    /**
     * name is optional text from the activity intent, used to preselect a file.
     */
    private String exportFilePath, name;
    private BasePopupView delPopupView;
    private EmptyView emptyView;
    /**
     * Handler message codes: delete the selected file, push the cleared selection to the adapter,
     * and scroll to the selected row.
     */
    private static final int DELFILE = 3001, UPDATE = 3002, SELECTPOS = 3003;


    @Override
    public void onClick(View v) {
        // Both buttons act on the selected file, so with nothing picked (selectPos -1) only a
        // toast is shown.
        if (selectPos < 0) {
            ToastUtils.show(getActivity(), "请选择操作Word文档");
            return;
        }
        switch (v.getId()) {
            case R.id.tvDel:
                delDialog();
                break;

            case R.id.tvSend:
                File sharedFile = listFiles.get(selectPos);
                if (sharedFile != null) {
                    SendUtils.sendPc(getActivity(), sharedFile);
                }
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELFILE:
                    // This case is reached only from the confirm popup, which onClick opens only
                    // when selectPos is 0 or more, so the index points at the selected file.
                    FileUtils.deleteFile(listFiles.get(selectPos).getPath());
                    listFiles.remove(selectPos);
                    // Removes the row with animation, then rebinds all remaining rows because
                    // their positions shifted. For example, deleting row 1 of 3 turns the old row
                    // 2 into row 1.
                    fileManagerAdapter.notifyItemRemoved(selectPos);
                    selectPos = -1;
                    fileManagerAdapter.notifyItemRangeChanged(0, listFiles.size());
                    if (listFiles.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // The adapter learns of the cleared selection only 500 ms later, after the
                    // removal animation has started.
                    handler.sendEmptyMessageDelayed(UPDATE, 500);
                    break;
                case UPDATE:
                    fileManagerAdapter.setSelectPos(selectPos);
                    break;
                case SELECTPOS:
                    // setFiles sends this message with a 200 ms delay after setting the adapter;
                    // it then scrolls to the preselected row.
                    recyclerFiles.smoothScrollToPosition(selectPos);
                    break;
            }
        }
    };

    @Override
    public void OnItemClick(View view, int position) {
        // A tap only records and marks the selection; deleting or sending waits for the buttons.
        selectPos = position;
        fileManagerAdapter.setSelectPos(selectPos);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_docx;
    }

    @Override
    public void initViews() {
        recyclerFiles = (RecyclerView) view.findViewById(R.id.recyclerFiles);
        tvDel = (TextView) view.findViewById(R.id.tvDel);
        tvSend = (TextView) view.findViewById(R.id.tvSend);
        emptyView = (EmptyView) view.findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {
        name = getActivity().getIntent().getStringExtra("name");
        // This is the folder that setFiles scans.
        exportFilePath = getActivity().getExternalFilesDir(null) + "/export/docx";
        emptyView.setEmptyContent("本地暂无导出Word");
        // Hidden at start; setFiles shows it when the folder is missing or empty.
        emptyView.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerFiles.setLayoutManager(linearLayoutManager);
        recyclerFiles.setItemAnimator(new DefaultItemAnimator());
        setFiles();
    }

    @Override
    public void ResumeDatas() {

    }

    private void setFiles() {
        listFiles = new ArrayList<File>();
        try {
            // listFiles returns null when the path is not a readable directory. In that case no
            // adapter is set and only the empty view shows.
            files = new File(exportFilePath).listFiles();
            if (files == null) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            for (int i = 0; i < files.length; i++) {
                listFiles.add(files[i]);
            }
            fileManagerAdapter = new FileManagerAdapter(listFiles, getActivity(), this, 1);
            recyclerFiles.setAdapter(fileManagerAdapter);
            if (listFiles.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                if (!StringUtils.isEmpty(name)) {
                    for (int i = 0; i < listFiles.size(); i++) {
                        // Substring match where the first matching file in array order wins and
                        // the loop returns. For example, name "report" selects "report_final.docx"
                        // if it comes before "report.docx".
                        if (listFiles.get(i).getName().indexOf(name) >= 0) {
                            fileManagerAdapter.setSelectPos(i);
                            selectPos = i;
                            handler.sendEmptyMessageDelayed(SELECTPOS, 200);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setListener() {
        tvDel.setOnClickListener(DocxFragment.this);
        tvSend.setOnClickListener(DocxFragment.this);
    }

    private void delDialog() {
        // Confirming posts DELFILE instead of deleting here, so deletion always runs through the
        // handler path.
        delPopupView = new XPopup.Builder(getActivity())
                .asConfirm("删除提醒", "确定要删除此Word文档吗？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                handler.sendEmptyMessage(DELFILE);
                            }
                        })
                .show();
    }

    @Override
    public void setDatas() {

    }
}
