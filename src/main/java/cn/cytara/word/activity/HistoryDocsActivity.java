/*
 * initDatas loads the document by the docId extra, and setDatas, which reads that document, then
 * fetches its history entries and wraps each as a select row. A tap opens the matching entry by
 * its history id in a preview screen chosen by the document type. historys and listHistorys stay
 * index-aligned, and OnItemClick relies on that to map a row position to a history id.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.DocListsActivity;
import com.telririx.doclib.activity.TxtPreviewActivity;
import com.telririx.doclib.activity.XlsxPreviewActivity;
import com.telririx.doclib.adapter.DocSelectAdapter;
import com.telririx.doclib.bean.DocSelectBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;

import cc.norsavio.viewlib.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史版本: the saved versions of a document ("docId"), newest first, which FolderDocActivity and
 * SearchDocActivity open. Written from those callers and the preview screens it starts: a version
 * opens in the sheet preview (type 1) or the document preview, which can restore it ("hId").
 */
public class HistoryDocsActivity extends BaseActivity implements OnRecyclerViewItemClickListener {

    private RecyclerView recyclerDocs;
    private EmptyView emptyView;
    /**
     * Same order and size as listHistorys, so a row position indexes both.
     */
    private List<HistoryDocs> historys;
    private List<DocSelectBean> listHistorys = new ArrayList<>();
    private Docs doc;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doc_lists);
    }

    @Override
    public void initViews() {
        recyclerDocs = findViewById(R.id.recyclerDocs);
        emptyView = findViewById(R.id.emptyView);
        emptyView.setEmptyText("没有历史版本");
    }

    @Override
    public void initDatas() {
        setTitle("历史版本");
        // A missing docId reads as 0; if no document is found, doc stays null and the list shows
        // empty.
        doc = DaoManager.getInstance(this).getDoc(getIntent().getLongExtra("docId", 0L));
        recyclerDocs.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void setDatas() {
        historys = doc == null ? null : DaoManager.getInstance(this).getHistoryDocLists(doc.getID());
        if (historys != null) {
            // Each version is a row of the document's type, dated when it was saved.
            for (HistoryDocs history : historys) {
                // A Docs built only for display: it carries the version's title, the parent's type
                // so the icon matches, and the version's creation time as its date.
                Docs version = new Docs();
                version.setTitle(history.getTitle());
                version.setType(doc.getType());
                version.setUpdateTime(history.getCreateTime());
                DocSelectBean bean = new DocSelectBean();
                bean.setType(DocListsActivity.SELECT_DOC);
                bean.setDoc(version);
                listHistorys.add(bean);
            }
        }
        // The empty view shows when the document is missing or has no versions.
        emptyView.setVisibility(listHistorys.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerDocs.setAdapter(new DocSelectAdapter(listHistorys, this, this));
    }

    @Override
    public void OnItemClick(View view, int pos) {
        // listHistorys is empty when doc is null, so this bounds check also keeps doc non-null
        // below.
        if (pos >= 0 && pos < listHistorys.size()) {
            // The preview gets the history id, not the document id, and the parent document's
            // current title rather than the version's.
            intent = new Intent(this, doc.getType() == 1 ? XlsxPreviewActivity.class : TxtPreviewActivity.class);
            intent.putExtra("hId", historys.get(pos).getID());
            intent.putExtra("title", doc.getTitle());
            Jump(intent);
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
