/*
 * Offers the actions for one local doc: share through a popup, send to another app, or open
 * KdocEditActivity. onAfterInitTitle loads the doc by the docId extra, and afterViewsReady fills
 * in the icon, name and status text and builds filePath. The click handlers and the share listener
 * then use that path and the doc type. Share picks are logged through RecordUtils, with the doc
 * type kept in the share view's tag.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.sharelib.utils.SendUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.utils.ResUtils;

import com.lxj.xpopup.XPopup;

import java.io.File;

/**
 * 文档处理页
 *
 */
public class KdocHandleActivity extends BaseActivity implements ShareDocView.OnShareDocListener {

    public ImageView iconView;
    public TextView nameView;
    public TextView limitView;
    public Button shareButton;
    public Button useOtherButton;
    public TextView editView;

    public ShareDocView shareView;

    // 存储文档主表id
    public long docId;
    public NorsavioLocalDoc doc;
    /**
     * Built in afterViewsReady and empty until then; the click handlers check for that before
     * using it.
     */
    public String filePath;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_kdoc_handle);
    }

    @Override
    public void onViewsReady() {
        iconView = findViewById(R.id.ivDocIcon);
        nameView = findViewById(R.id.tvDocName);
        limitView = findViewById(R.id.tvDocLimit);
        shareButton = findViewById(R.id.btnShare);
        useOtherButton = findViewById(R.id.btnUseOther);
        editView = findViewById(R.id.tvDocEdit);

        shareView = new ShareDocView(this);
    }

    @Override
    public void afterViewsReady() {
        // Relies on doc and docId loaded by onAfterInitTitle. With no doc, the views keep their
        // layout defaults.
        if (null != doc) {
            // 显示文件图标
            iconView.setImageResource(ResUtils.getFileIconRes(doc.getType()));
            if (!TextUtils.isEmpty(doc.getName())) {
                nameView.setText(doc.getName());
            }

            // Types 1 and 2 get the incompatible message and leave the edit link as the layout
            // defines it. Other types get the orange "continue editing" link.
            if (doc.getType() == 1 || doc.getType() == 2) {
                limitView.setText("文档格式不兼容，选择其他方式操作");
            } else {
                limitView.setText("文档已准备完毕，选择方式操作");
                editView.setTextColor(ContextCompat.getColor(this, R.color.theme_orange_pressed));
                editView.setText("文档打开？继续编辑 >");
                FakeBoldUtils.setFakeBold(editView);
            }

            // 文档路径
            filePath = DocUtils.getDocPath(this, doc.getType()) + doc.getKey() + "/" + doc.getName();
            // 查询文档扩展信息
            NorsavioLocalDocInfo info = DaoManager.getInstance(this).getLocalDocInfoByDocId(docId);
            // The extension comes from the info memo when there is one, else from
            // DocUtils.getDocSuffix. For example, name "report" with memo "docx" gives <doc
            // path><key>/report.docx.
            filePath += (null != info && !TextUtils.isEmpty(info.getMemo())) ? ("." + info.getMemo()) : DocUtils.getDocSuffix(doc.getType());

            // 判断文件是否存在
            if (!FileUtils.isFile(filePath)) {
                ToastUtils.showText(this, "文件不存在");
                finish();
            }

            // 文件大小限制
            if (new File(filePath).length() > 9 * 1024 * 1024) {
                // 9 * 1024 * 1024 is 9,437,184 bytes. A larger file hides the edit link, while
                // share and send stay available.
                editView.setVisibility(View.GONE);
                limitView.setText("文档大小超出限制，选择其他方式操作");
            }
        }
    }

    @Override
    public void onAfterInitTitle() {
        setTopTitle(getString(R.string.doc_handle_way));

        // With no docId extra the id is 0. When no doc matches, a toast is shown and the activity
        // finishes.
        docId = getIntent().getLongExtra("docId", 0);
        doc = DaoManager.getInstance(this).getLocalDocById(docId);
        if (null == doc) {
            ToastUtils.showText(this, "文件不存在");
            finish();
        }
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        shareButton.setOnClickListener(this);
        useOtherButton.setOnClickListener(this);
        editView.setOnClickListener(this);

        shareView.setOnShareDocListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnShare) {
            if (!TextUtils.isEmpty(filePath)) {
                // The doc type is stored in the share view's tag so that onShareItemClick can log
                // it.
                shareView.setTag(doc.getType());
                shareView.setFilePath(filePath);
                new XPopup.Builder(this)
                        .asCustom(shareView)
                        .show();
            }
        } else if (v.getId() == R.id.btnUseOther) {
            if (!TextUtils.isEmpty(filePath)) {
                SendUtils.sendFile(this, new File(filePath));
            }
        } else if (v.getId() == R.id.tvDocEdit) {
            intent = new Intent(this, KdocEditActivity.class);
            intent.putExtra("docId", docId);
            launchIntent(intent);
        }
    }

    @Override
    public void onShareItemClick(String appPackage, ShareIconBean icon) {
        try {
            // Reads back the type set in onClick. Any exception from the cast or from RecordUtils
            // is swallowed, and the record is skipped.
            RecordUtils.addRecord(this, "share", (Integer) shareView.getTag());
        } catch (Exception e) {
        }
    }
}
