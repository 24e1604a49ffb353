/*
 * Imports a file shared by another app as a new document for the signed-in user, with setDatas
 * doing all the work. It checks sign-in, maps the MIME type to a document type, and creates the
 * document under the shared file's name. It then copies the stream to the document's file and
 * saves the document. Finally it records the import, posts a DocEventMsg of type 8002 and closes,
 * opening a spreadsheet in XlsxEditorActivity first.
 */
package com.telririx.doclib.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.web.xlsx.data.DocData;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.HtmlUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;

import org.greenrobot.eventbus.EventBus;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a file another app shares (EXTRA_STREAM, with its MIME type) into the document list: the
 * file is copied as a new document of the matching type in the default folder.
 */
public class ReceiveFileActivity extends BaseSecureActivity {

    @Override
    public void setContentView() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initDatas() {
    }

    @Override
    public void setDatas() {
        // The stored user is loaded before the check, so a signed-out user is sent to sign in and
        // the shared file is dropped.
        setLoginUser();
        if (UserContants.userBean == null) {
            ToastUtils.show(this, "请先登录后再导入文件");
            Jump(CommonUtils.lcls);
            finish();
            return;
        }
        Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        String type = getIntent().getType();
        // A missing MIME type counts as type 0, the unsupported case, the same as a type
        // getDocType does not map.
        int docType = StringUtils.isEmpty(type) ? 0 : KeyUtils.getDocType(type);
        if (uri == null || docType == 0) {
            ToastUtils.show(this, "暂不支持此文件格式");
            finish();
            return;
        }
        DaoManager daoManager = DaoManager.getInstance(this);
        // The document is made before the copy, because its title and type fix the target path.
        long docId = daoManager.createDoc(titleOf(uri), DaoManager.DEFALUTFOLDER, docType);
        Docs doc = daoManager.getDoc(docId);
        String dir = doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/";
        if (!FileUtils.isFolderExist(dir)) {
            FileUtils.makeFolders(dir);
        }
        String path = dir + doc.getDocTitle() + KeyUtils.getDocSuffix(docType);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // recycleDoc is called on the new document before the screen closes, so a failed copy
            // is not kept as an import.
            daoManager.recycleDoc(docId);
            ToastUtils.show(this, "导入失败");
            finish();
            return;
        }
        // Saved as the store's own create path saves a document, which adds its search-info row;
        // a text is the stored content the editor opens.
        DocData data = new DocData();
        data.setTitle(doc.getTitle());
        if (docType == 10) {
            // For type 10, the copied file is read as UTF-8 text and converted to HTML as the
            // stored content.
            data.setHtml(HtmlUtils.changeHtml(HtmlUtils.changeStr(FileUtils.readFile(path, "utf8").toString())));
        }
        daoManager.updateDoc(docId, data, true);
        addHandle(KeyUtils.getImportType(docType));
        DocEventMsg msg = new DocEventMsg();
        msg.setType(8002);
        msg.setDocId(docId);
        EventBus.getDefault().post(msg);
        ToastUtils.show(this, "导入成功");
        if (docType == 1) {
            // The spreadsheet editor imports the file handed to it by path.
            Jump(new Intent(this, XlsxEditorActivity.class).putExtra("docId", docId).putExtra("filePath", path));
        }
        finish();
    }

    /** The shared file's name without its suffix. */
    private String titleOf(Uri uri) {
        String name = null;
        // DISPLAY_NAME is the only column asked for, hence index 0; a missing name or a failing
        // query falls back to the URI's last path segment.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            name = null;
        }
        if (StringUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole: "report.docx" gives "report",
        // ".note" stays ".note", and a null name stays null.
        return dot > 0 ? name.substring(0, dot) : name;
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
