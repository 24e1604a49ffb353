/*
 * Lists the PDF files exported under the app's external files directory and lets the user delete
 * one or send it on. setFiles copies the directory listing into listFiles and binds it to the
 * adapter. When the launching intent carries a name extra, it also preselects the first file
 * containing that name and scrolls to it. Taps set selectPos, which onClick needs for both
 * actions. Deleting goes through a confirm popup that posts DELFILE to the handler, which removes
 * the file from disk and from the list.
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

public class PdfFragment extends BaseFragment implements OnRecyclerViewItemClickListener {

    private RecyclerView recyclerFiles;
    protected LinearLayoutManager linearLayoutManager;
    private TextView tvDel,tvSend;
    /**
     * -1 means no file is chosen; onClick refuses both actions until an item is tapped or matched
     * by name.
     */
    private int selectPos = -1;
    private FileManagerAdapter fileManagerAdapter;
    private String exportFilePath;
    private File[] files;
    private List<File> listFiles;
    private final static int DELFILE = 3001;
    private final static int UPDATE = 3002;
    private final static int SELECTPOS = 3003;
    private BasePopupView delPopupView;
    private EmptyView emptyView;
    private String name;
    /**
     * DELFILE deletes the selected file, UPDATE pushes the current selection to the adapter, and
     * SELECTPOS scrolls to it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DELFILE:
                    // The file is removed from disk before it leaves the list, and both steps use
                    // selectPos as it stands when the message runs.
                    FileUtils.deleteFile(listFiles.get(selectPos).getPath());
                    listFiles.remove(selectPos);
                    fileManagerAdapter.notifyItemRemoved(selectPos);
                    selectPos = -1;
                    // Rebinds all rows because positions after the removed file have moved up; for
                    // example, deleting index 2 of 5 leaves indexes 0 to 3.
                    fileManagerAdapter.notifyItemRangeChanged(0,listFiles.size());
                    if (listFiles.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Half a second later the adapter receives selectPos, which is -1 by then, so
                    // no row stays highlighted.
                    sendEmptyMessageDelayed(UPDATE,500);
                    break;
                case UPDATE:
                    fileManagerAdapter.setSelectPos(selectPos);
                    break;
                case SELECTPOS:
                    recyclerFiles.smoothScrollToPosition(selectPos);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Both actions read listFiles.get(selectPos), so a missing selection is caught first and
        // reported with a toast.
        if (selectPos < 0){
            ToastUtils.show(getActivity(),"请选择操作Pdf文档");
            return;
        }
        int id = v.getId();
        if (id == R.id.tvDel){
            delDialog();
        }else if (id == R.id.tvSend){
            //进行终端传输
            File file = listFiles.get(selectPos);
            if (file != null){
                SendUtils.sendPc(getActivity(),file);
            }
        }
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_pdf;
    }

    @Override
    public void initViews() {
        recyclerFiles = view.findViewById(R.id.recyclerFiles);
        tvDel = view.findViewById(R.id.tvDel);
        tvSend = view.findViewById(R.id.tvSend);
        emptyView = view.findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {
        name = getActivity().getIntent().getStringExtra("name");
        // Files are read from export/pdf under the app-specific external files directory.
        exportFilePath = getActivity().getExternalFilesDir(null) + "/export/pdf";
        emptyView.setEmptyContent("本地暂无导出Pdf");
        emptyView.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerFiles.setLayoutManager(linearLayoutManager);
        recyclerFiles.setItemAnimator(new DefaultItemAnimator());
        setFiles();
    }

    private void setFiles() {
        listFiles = new ArrayList<>();
        try {
            File fl = new File(exportFilePath);
            // listFiles returns null when the directory does not exist or cannot be read; then the
            // adapter is never created and only the empty view shows.
            files = fl.listFiles();
            if (files == null){
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // The order follows File.listFiles, which guarantees no sort order.
            for (int i = 0;i < files.length;i ++){
                listFiles.add(files[i]);
            }
            fileManagerAdapter = new FileManagerAdapter(listFiles,getActivity(),this,3);
            recyclerFiles.setAdapter(fileManagerAdapter);
            if (listFiles.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }else {
                if (!StringUtils.isEmpty(name)){
                    for (int i = 0;i < listFiles.size();i ++){
                        // Substring match: a name extra of "report" selects "report_a.pdf", and
                        // only the first match is taken.
                        if (listFiles.get(i).getName().indexOf(name) >= 0){
                            fileManagerAdapter.setSelectPos(i);
                            selectPos = i;
                            // The scroll runs 200 ms after the adapter is set, through the
                            // SELECTPOS case.
                            handler.sendEmptyMessageDelayed(SELECTPOS,200);
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        tvDel.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void OnItemClick(View v, int position) {
        this.selectPos = position;
        fileManagerAdapter.setSelectPos(this.selectPos);
    }

    @Override
    public void OnItemLongClick(View v, int position) {

    }

    private void delDialog() {
        delPopupView = new XPopup.Builder(getActivity())
            .asConfirm("删除提醒", "确定要删除此Pdf文档吗？",
            new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming only posts DELFILE; the deletion itself runs in the handler.
                    handler.sendEmptyMessage(DELFILE);
                }
            }).show();
    }
}
