/*
 * Edits a local document in KDocs inside a WebView through a chain of requests, where each answer
 * reaches onSuccess and picks the next step. Tokens come from refreshing a stored refresh token,
 * or from the authorize page, whose redirect code is exchanged for them. openDoc then asks for an
 * edit link, first uploading or creating the file and storing its KDocs id if needed. Requests
 * share the inherited params map, which tokenParams refills each time. On back, a download address
 * is requested and a worker thread writes the edited file over the local one.
 */
package com.telririx.doclib.activity;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.bean.WpsAccessTokenBean;
import com.telririx.doclib.bean.WpsAppDownloadUrlBean;
import com.telririx.doclib.bean.WpsAppFileLinkBean;
import com.telririx.doclib.bean.WpsRefreshAccessTokenBean;
import com.telririx.doclib.bean.WpsUploadCommitBean;
import com.telririx.doclib.bean.WpsUploadRequestBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.web.WebViewBase;

import cc.norsavio.kdoclib.http.requset.KdocHttp;
import cc.norsavio.kdoclib.http.requset.UploadCommitData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * KDocs editing of an old document of types 2, 4, 6 and 8 (sheet, Word, slides and PDF files). With
 * a stored refresh token the screen refreshes the KDocs tokens, else it shows the KDocs authorize
 * page and exchanges the code its redirect brings. A document without a KDocs file yet has its local
 * file uploaded (or, without one, an empty file created) and keeps the file's id; the file's edit
 * link is then shown. Back downloads the edited file over the local file and closes the screen.
 */
public class KdocsActivity extends BaseSecureActivity {

    /**
     * The project name passed as the first argument of every KDocs request here.
     */
    private static final String PROJECT = "norsavio";

    private WebViewBase webH5;

    private long docId;
    /**
     * Set in setDatas and reread in openDoc, so onKeyDown sees a KDocs file id once one has been
     * stored.
     */
    private Docs doc;
    private String filePath, fileName;
    private DaoManager daoManager;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_h5);
    }

    @Override
    public void initViews() {
        webH5 = (WebViewBase) findViewById(R.id.webH5);
    }

    @Override
    public void initDatas() {
        docId = getIntent().getLongExtra("docId", 0);
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void setDatas() {
        doc = daoManager.getDoc(docId);
        if (doc == null) {
            ToastUtils.show(this, "数据错误!");
            finish();
            return;
        }
        // The local file, where the other editors write it: <basePath>/user_<userId>/<title><suffix>.
        fileName = doc.getDocTitle() + KeyUtils.getDocSuffix(doc.getType());
        filePath = doc.getFile().getRootFile().getBasePath() + "/user_" + DaoManager.userId + "/" + fileName;
        // JavaScript and DOM storage are turned on for the authorize and edit pages this WebView
        // loads.
        webH5.getSettings().setJavaScriptEnabled(true);
        webH5.getSettings().setDomStorageEnabled(true);
        webH5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The authorize page redirects to the redirect address with the code.
                if (url.startsWith(SharedUtils.getWpsRedirectUrl(KdocsActivity.this))) {
                    // The code is exchanged for tokens; an empty code sends nothing and leaves the
                    // page as it is.
                    String code = Uri.parse(url).getQueryParameter("code");
                    if (!StringUtils.isEmpty(code)) {
                        sendParams(apiAskService.wpsAccessToken(PROJECT, code), 1);
                    }
                    // Returning true keeps the WebView from loading the redirect address itself.
                    return true;
                }
                return false;
            }
        });
        String refreshToken = SharedUtils.getWpsRefreshToken(this);
        // A stored refresh token skips the authorize page; its answer arrives in onSuccess like
        // the code exchange.
        if (!StringUtils.isEmpty(refreshToken)) {
            sendParams(apiAskService.wpsRefreshToken(PROJECT, refreshToken), 1);
        } else {
            authorize();
        }
    }

    private void authorize() {
        // The authorize address is a format string filled with the app id and then the URL-encoded
        // redirect address.
        webH5.loadUrl(String.format(SharedUtils.getWpsAuthorizeUrl(this), SharedUtils.getWpsAppId(this),
                Uri.encode(SharedUtils.getWpsRedirectUrl(this))));
    }

    private Map<String, String> tokenParams() {
        // Replaces the inherited params map with a fresh one holding only the access token.
        // Callers must call this before adding keys through params, or keys from the previous
        // request would go along.
        params = new HashMap<>();
        params.put("access_token", SharedUtils.getWpsAccessToken(this));
        return params;
    }

    /** Opens the document's KDocs file, uploading or creating it first when the doc has none. */
    private void openDoc() {
        // Rereads the document so that a Kopenfileid just stored by updateKopenfileid is seen.
        doc = daoManager.getDoc(docId);
        if (!StringUtils.isEmpty(doc.getKopenfileid())) {
            // With a KDocs id, the screen asks for a write link, and the link answer is loaded in
            // the WebView.
            tokenParams().put("open_fileid", doc.getKopenfileid());
            params.put("permission", "write");
            params.put("period", "0");
            sendParams(apiAskService.wpsFileLink(PROJECT, params), 1);
        } else if (FileUtils.isFileExist(filePath)) {
            // Without an id, an existing local file is announced by name, size and SHA-1, and the
            // answer carries the upload address.
            tokenParams().put("open_parentid", "0");
            params.put("name", fileName);
            params.put("size", "" + new java.io.File(filePath).length());
            params.put("sha1", cc.norsavio.utilslib.utils.FileUtils.getSha1(filePath));
            sendParams(apiAskService.wpsUploadRequest(PROJECT, params), 1);
        } else {
            // With no local file either, a file of the same name is created in KDocs with
            // add_name_index sent as true.
            tokenParams().put("open_parentid", "0");
            params.put("file_name", fileName);
            params.put("add_name_index", "true");
            sendParams(apiAskService.wpsCreateFile(PROJECT, params), 1);
        }
    }

    /** Puts the local file to the upload address, then commits the upload. */
    private void upload(WpsUploadRequestBean bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The PUT runs off the main thread; any exception leaves data null, which the UI
                // step turns into loadFail.
                UploadCommitData data = null;
                try {
                    data = KdocHttp.upload(bean.getData().getUploadinfo().getPut_auth().getUpload_url(),
                            bean.getData().getUploadinfo().getHeaders(), new java.io.File(filePath));
                } catch (Exception ignore) {
                }
                final UploadCommitData commit = data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (commit == null) {
                            loadFail();
                            return;
                        }
                        tokenParams().put("open_parentid", "0");
                        params.put("name", fileName);
                        params.put("size", "" + new java.io.File(filePath).length());
                        // The commit sends the sha1 and etag that the upload returned, with the
                        // same name and size as the request.
                        params.put("sha1", commit.sha1);
                        params.put("etag", commit.etag);
                        // Its answer is a WpsUploadCommitBean, which onSuccess handles in the same
                        // way as a file create.
                        sendParams(apiAskService.wpsUploadCommit(PROJECT, params), 1);
                    }
                });
            }
        }).start();
    }

    /** Writes the edited file's bytes over the local file, then closes the screen. */
    private void download(String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                // Try-with-resources closes the response whether the copy succeeds or throws.
                try (Response response = KdocHttp.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // The document is marked saved only for a successful HTTP answer with a body
                    // that copyStream writes over the local file; the status is written on this
                    // worker thread.
                    if (response.isSuccessful() && response.body() != null
                            && cc.norsavio.utilslib.utils.FileUtils.copyStream(filePath, response.body().byteStream())) {
                        daoManager.updateDocStatus(docId, DaoManager.YESSAVE);
                        done = true;
                    }
                } catch (Exception ignore) {
                }
                final boolean saved = done;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the loading title shown by onKeyDown; the screen closes whether or
                        // not the save worked.
                        titleDisMiss();
                        if (!saved) {
                            ToastUtils.show(KdocsActivity.this, "保存失败");
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private void loadFail() {
        ToastUtils.show(this, "文档加载失败");
        finish();
    }

    @Override
    public void onSuccess(retrofit2.Response response, int num) {
        // Each answer type picks the next step, and a non-null body of any other type is ignored.
        super.onSuccess(response, num);
        Object body = response.body();
        if (body instanceof WpsAccessTokenBean) {
            WpsAccessTokenBean bean = (WpsAccessTokenBean) body;
            // Both tokens are stored before openDoc, because tokenParams reads the access token
            // back from SharedUtils.
            if (bean.getStateCode() == 0 && bean.getData() != null) {
                SharedUtils.setWpsAccessToken(this, bean.getData().getAccess_token());
                SharedUtils.setWpsRefreshToken(this, bean.getData().getRefresh_token());
                openDoc();
            } else if (body instanceof WpsRefreshAccessTokenBean) {
                // A refresh token that no longer works: sign in again.
                authorize();
            } else {
                ToastUtils.show(this, "授权失败");
                finish();
            }
        } else if (body instanceof WpsUploadRequestBean) {
            WpsUploadRequestBean bean = (WpsUploadRequestBean) body;
            // An answer without uploadinfo carries no upload address, so the load fails.
            if (bean.getStateCode() == 0 && bean.getData() != null && bean.getData().getUploadinfo() != null) {
                upload(bean);
            } else {
                loadFail();
            }
        } else if (body instanceof WpsUploadCommitBean) {
            // The answer of an upload commit or of a file create.
            WpsUploadCommitBean bean = (WpsUploadCommitBean) body;
            if (bean.getStateCode() == 0 && bean.getData() != null && !StringUtils.isEmpty(bean.getData().getOpen_fileid())) {
                // Storing the id before openDoc makes that second openDoc call take the link
                // branch.
                daoManager.updateKopenfileid(docId, bean.getData().getOpen_fileid());
                openDoc();
            } else {
                loadFail();
            }
        } else if (body instanceof WpsAppFileLinkBean) {
            WpsAppFileLinkBean bean = (WpsAppFileLinkBean) body;
            if (bean.getStateCode() == 0 && bean.getData() != null && !StringUtils.isEmpty(bean.getData().getLink_url())) {
                webH5.loadUrl(bean.getData().getLink_url());
            } else {
                loadFail();
            }
        } else if (body instanceof WpsAppDownloadUrlBean) {
            WpsAppDownloadUrlBean bean = (WpsAppDownloadUrlBean) body;
            if (bean.getStateCode() == 0 && bean.getData() != null && !StringUtils.isEmpty(bean.getData().getUrl())) {
                // A usable address starts the download; otherwise the loading title is hidden and
                // the screen closes without saving.
                download(bean.getData().getUrl());
            } else {
                titleDisMiss();
                ToastUtils.show(this, "保存失败");
                finish();
            }
        } else if (body == null) {
            loadFail();
        }
    }

    @Override
    public void onFailure(String str, int num) {
        super.onFailure(str, num);
        // Any failed request, the download included, shows the load failure and closes the screen.
        loadFail();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the edited file back from KDocs first, once the document has its KDocs file.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && doc != null
                && !StringUtils.isEmpty(doc.getKopenfileid()) && !StringUtils.isEmpty(SharedUtils.getWpsAccessToken(this))) {
            // Only the first key-down of a press reaches here, so a held key sends one download
            // request. Returning true keeps the activity open until the download step closes it.
            tokenParams().put("open_fileid", doc.getKopenfileid());
            showLoadingTitle("保存中...");
            sendParams(apiAskService.wpsFileDownload(PROJECT, params), 0);
            return true;
        }
        // Without a KDocs file id or an access token, back behaves as usual and nothing is taken
        // back from KDocs.
        return super.onKeyDown(keyCode, event);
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
