package cn.cytara.word.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.adapter.DocSelectAdapter;
import com.telririx.doclib.activity.DocListsActivity;
import com.telririx.doclib.bean.DocSelectBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择文件夹: the folder list that FolderDocActivity and SearchDocActivity open for a document
 * ("docId") to move it ("tag" 移动) or to restore it from the recycle bin ("tag" 恢复). Written
 * from those callers: the folder tapped takes the document, and the screens that list it hear of
 * it through the document event they handle (8004 moved, 8005 restored).
 */
public class FolderListsActivity extends BaseActivity implements OnRecyclerViewItemClickListener {

    private RecyclerView recyclerDocs;
    private List<DocSelectBean> listFolders = new ArrayList<>();
    private long docId;
    private String tag;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doc_lists);
    }

    @Override
    public void initViews() {
        recyclerDocs = findViewById(R.id.recyclerDocs);
        findViewById(R.id.emptyView).setVisibility(View.GONE);
    }

    @Override
    public void initDatas() {
        docId = getIntent().getLongExtra("docId", 0L);
        tag = getIntent().getStringExtra("tag");
        setTitle(tag);
        recyclerDocs.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void setDatas() {
        // The root and the user's folders; the recycle bin is not among them.
        List<Folder> folders = DaoManager.getInstance(this).getFolders(false);
        for (Folder folder : folders) {
            DocSelectBean bean = new DocSelectBean();
            bean.setType(DocListsActivity.SELECT_FOLDER);
            bean.setFolder(folder);
            listFolders.add(bean);
        }
        recyclerDocs.setAdapter(new DocSelectAdapter(listFolders, this, this));
    }

    @Override
    public void OnItemClick(View view, int pos) {
        if (pos >= 0 && pos < listFolders.size()) {
            DaoManager.getInstance(this).updateDocFolder(docId, listFolders.get(pos).getFolder().getID());
            DocEventMsg docEventMsg = new DocEventMsg();
            docEventMsg.setType("恢复".equals(tag) ? 8005 : 8004);
            docEventMsg.setDocId(docId);
            EventBus.getDefault().post(docEventMsg);
            finish();
        }
    }

    @Override
    public void OnItemLongClick(View view, int pos) {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void onClick(View v) {
    }
}
