/*
 * Drives outline generation and document syncing for one screen, on top of
 * BaseOutlineGenerateActivity. When the document has text, a first LLM call pulls a subject and a
 * major out of it, and a second, streamed call writes the outline from them; when it has no text,
 * the outline is streamed from the title alone. Retrofit-style results reach onReceiveSuccess or
 * onReceiveError, and stream events reach onStreamEvent. All three hand off to the handler, which
 * keeps the parsed beans in fields and chains the next request or fallback. Token usage builds up
 * per document and per account through saveUseTokens.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.UserEventMsg;
import cc.norsavio.lib.R;
import cc.norsavio.lib.bean.ChoiceBean;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.ExtractTextBean;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.LlmMessageBean;
import cc.norsavio.lib.config.DeveloperConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.oslib.utils.NativeUtils;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.TimeUtils;

import cn.cytara.word.utils.RecordUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.sse.EventSource;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class OutlineGenerateActivity extends BaseOutlineGenerateActivity {

    /**
     * Request tag keys; onReceiveError uses them to route each failure.
     */
    public static final String KEY_MAJOR_SUBJECT = "MAJORSUBJECT";
    public static final String KEY_CREATE_DOC = "CREATEDOC";
    public static final String KEY_OSS_DOC_INFO = "OSSDOCINFO";
    public static final String KEY_DOC_INFO = "DOCINFO";
    /**
     * Message codes for the handler. onReceiveSuccess picks the first four by the response body
     * type; onStreamEvent sends the stream codes.
     */
    public static final int MSG_EXTRACT_TEXT = 20001;
    public static final int MSG_STREAM_CONTENT = 20002;
    public static final int MSG_STREAM_DONE = 20003;
    public static final int MSG_CREATE_DOC = 20004;
    public static final int MSG_DOC = 20005;
    public static final int MSG_DOC_DETAILS = 20006;

    /**
     * Kept so that onDestroy can cancel a running outline stream.
     */
    public EventSource eventSource;
    public ExtractTextBean extractText;
    public CreateDocBean createDocResult;
    public DocBean docBean;
    public DocDetailsBean docDetails;
    /**
     * Default major. It is used until extraction returns a usable one, and again whenever the
     * extracted one is blank or starts with one of the rejected prefixes below.
     */
    public String majorName = "文字从业者";
    public String subjectName = "";
    /**
     * Shared slot for the last message built. A new Message is made before each send, so an
     * earlier one is never reused.
     */
    public Message message;
    // Dispatches request and stream results on the looper of the creating thread
    public Handler handler = new Handler(Looper.myLooper()) {
        @SuppressWarnings("all")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // The reply to extractMajorAndSubject. Failure is assumed until a non-empty
                // subject is read and the outline stream has started.
                case MSG_EXTRACT_TEXT:
                    Map<String, Object> extractMap = (Map<String, Object>) msg.obj;
                    Boolean isError = true;

                    if (extractMap != null && extractMap.containsKey("body")) {
                        extractText = (ExtractTextBean) extractMap.get("body");
                    }

                    if(extractText != null && extractText.getChoices() != null && extractText.getChoices().size() > 0){
                        ChoiceBean choice = (ChoiceBean) extractText.getChoices().get(0);

                        if(choice != null && choice.getMessage() != null && !TextUtils.isEmpty(choice.getMessage().getContent())){
                            try {
                            // The first choice's content must be a JSON object. A parse error or
                            // wrong value types raise a RuntimeException, which the catch below
                            // turns into a failure.
                            Map<String, String> subjectMap = new Gson().fromJson(choice.getMessage().getContent(), Map.class);

                            if(subjectMap.containsKey("subject")){
                                subjectName = subjectMap.get("subject");
                                // A missing "major" key keeps the previous value; for example,
                                // {"subject":"History"} leaves majorName unchanged.
                                majorName = subjectMap.containsKey("major") ? subjectMap.get("major") : majorName;

                                if(TextUtils.isEmpty(majorName) || majorName.startsWith("无") || majorName.startsWith("未有")){
                                    majorName = "文字从业者";
                                }

                                if(!TextUtils.isEmpty(subjectName)){
                                    isError = false;
                                    publishOutline("outline");
                                }
                            }
                            } catch (RuntimeException e) {
                                isError = true;
                            }
                        }

                        // Usage is recorded whenever the reply had choices, even if parsing
                        // failed, so billed tokens are still counted.
                        if(extractText.getUsage() != null) {
                            saveUseTokens(extractText.getUsage().getTotal_tokens());
                        }
                    }

                    if(isError) {
                        finishGenerateFailure();
                    }
                    break;
                case MSG_STREAM_CONTENT:
                    // One chunk of streamed text, already joined from all choice deltas of an
                    // event; empty chunks are dropped.
                    String content = (String) msg.obj;

                    if(!TextUtils.isEmpty(content)) {
                        appendMarkLines(content, 0);
                    }
                    break;
                case MSG_STREAM_DONE:
                    onOutlineGenerated();
                    break;
                case MSG_CREATE_DOC:
                    Map<String, Object> docMap = (Map<String, Object>) msg.obj;
                    // Reset per message because the variable is shared by every case of the
                    // switch.
                    Boolean isCloudDoc = false;
                    Integer uploadFlag = -1;

                    if(docMap != null){
                        if(docMap.containsKey("body")) {
                            createDocResult = (CreateDocBean) docMap.get("body");

                            // Only state code 0 with data counts as a created cloud document; its
                            // cloud id is then stored on the local record.
                            if(createDocResult != null && createDocResult.getStateCode() == 0 && createDocResult.getData() != null) {
                                isCloudDoc = true;
                                DaoManager.getInstance(OutlineGenerateActivity.this).updateDocValue(doc.getId(), createDocResult.getData().getId());
                            }
                        }

                        // An upload runs only for a document that has a positive cloud id and a
                        // tag carrying an action value.
                        if(doc.getCloudId() != null && doc.getCloudId() > 0) {

                            if(docMap.containsKey("tag")) {

                                Map<String, Object> retTagMap = (Map<String, Object>) docMap.get("tag");
                                if(retTagMap != null && retTagMap.containsKey("value")) {
                                    uploadFlag = (Integer) retTagMap.get("value");
                                    runUploadInBackground(uploadFlag);
                                }
                            }
                        }
                    }

                    // The save failure shows unless the document was created or the action value
                    // is 1. For example, a failed create with value 0 shows the failure, while
                    // value 1 stays silent.
                    if(!isCloudDoc && uploadFlag != 1) {
                        showSaveFailure();
                    }
                    break;
                case MSG_DOC:
                    Map<String, Object> docInfoMap = (Map<String, Object>) msg.obj;
                    // Second step of the fallback chain: a usable DocBean loads the outline by its
                    // mkey, anything else moves on to loadDocInfo.
                    isCloudDoc = false;

                    if(docInfoMap != null && docInfoMap.containsKey("body")) {
                        docBean = (DocBean) docInfoMap.get("body");

                        if(docBean != null) {
                            isCloudDoc = true;
                            fetchRemoteOutline(docBean.getMkey());
                        }
                    }

                    if(!isCloudDoc) {
                        loadDocInfo();
                    }
                    break;
                case MSG_DOC_DETAILS:
                    Map<String, Object> docDetailsMap = (Map<String, Object>) msg.obj;
                    // Last cloud step: it needs state code 0 and data, otherwise it falls back to
                    // fetchBackupOrLocal.
                    isCloudDoc = false;

                    if(docDetailsMap != null && docDetailsMap.containsKey("body")) {
                        docDetails = (DocDetailsBean) docDetailsMap.get("body");

                        if(docDetails != null && docDetails.getStateCode() == 0 && docDetails.getData() != null) {
                            isCloudDoc = true;
                            fetchRemoteOutline(docDetails.getData().getMkey());
                        }
                    }

                    if(!isCloudDoc) {
                        fetchBackupOrLocal();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Updates the content propagator only for a logged-in user with a union id; otherwise the
     * previous value stays.
     */
    private void updateUserUnionId() {
        if(UserConfig.currentUser != null && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {
            setContentPropagator(UserConfig.currentUser.getUnionid());
        }
    }

    /**
     * Requires doc.getCloudId() to be non-null, since it is unboxed to a long. Without a user it
     * skips the cloud and goes straight to the backup or local copy.
     */
    public final void loadDocInfo() {
        if(UserConfig.currentUser != null) {
            requestWithLoading(primaryService.getDocDetails(doc.getCloudId().longValue()), "", 0, buildParamMap(KEY_DOC_INFO, ""));
        } else {
            fetchBackupOrLocal();
        }
    }

    /**
     * First lookup of the fallback chain. It needs a user with a union id and does nothing
     * otherwise. A failure routes through KEY_OSS_DOC_INFO to loadDocInfo.
     */
    @Override
    public void loadCloudDocument() {

        if(UserConfig.currentUser != null && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {
            requestWithLoading(secondaryService.getDocDetails(UserConfig.currentUser.getUnionid(), doc.getKey(), Long.valueOf(System.currentTimeMillis())), "", 0, buildParamMap(KEY_OSS_DOC_INFO, ""));
        }
    }

    public final void extractMajorAndSubject() {

        // Returns silently when no "subject" config is stored, so no request or failure callback
        // follows.
        LlmBean llmContent = SharedUtils.getLlmInfo(this, "subject");
        if(llmContent == null){
            return;
        }
        // Both counters restart here, so the tokens counted in onDocumentDeleted cover only the
        // current run.
        editedLength = 0L;
        generatedLength = 0L;
        // The endpoint is the forwarding base URL followed by the platform and then the URI, all
        // taken from the config.
        String url = SharedUtils.getLlmForwardingUrl(this) + llmContent.getPlatform() + llmContent.getUri();
        Map<String, String> headMaps = getHeadMaps(llmContent.getPrompt());
        Map<String, Object> bodyMaps = getBodyMap(llmContent);
        requestWithLoading(copilotService.extractText(url, headMaps, bodyMaps), "", 0, buildParamMap(KEY_MAJOR_SUBJECT, ""));
    }

    /**
     * Header set for the Retrofit-style extraction call. The state header is derived from the same
     * seconds timestamp that is sent, so both come from one reading of the time.
     */
    public final Map<String, String> getHeadMaps(String prompt) {
        Map<String, String> headMaps = new HashMap<>();
        long time = TimeUtils.currentTimeSeconds();
        headMaps.put("LLM-Forwarding", String.valueOf(true));
        headMaps.put("LLM-Sys", "android");
        headMaps.put("LLM-TimeStamp", "" + time);
        headMaps.put("LLM-State", NativeUtils.getForwardConfigState("" + time));
        headMaps.put("LLM-Prompt", prompt);
        return headMaps;
    }

    /**
     * Builds the body for the outline request in the subject path. It returns null when the config
     * is missing or no subject has been extracted yet.
     */
    public final Map<String, Object> getBodyMap(LlmBean llmBean, Boolean isStream) {

        if(llmBean != null && !TextUtils.isEmpty(subjectName)) {
            majorName = !TextUtils.isEmpty(majorName) ? majorName : "文字从业者";
            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("model", llmBean.getModel());// model
            List<LlmMessageBean> messages = llmBean.getMessages();
            int size = messages.size();

            for (int i = 0; i < size; i++) {
                // Fills the {$major} and {$subject} placeholders in each config message in place.
                messages.get(i).setContent(messages.get(i).getContent().replace("{$major}", majorName).replace("{$subject}", subjectName));
            }

            // When a language is set, the messages of the "language" config are appended, with
            // {$language} replaced.
            if(!TextUtils.isEmpty(language)) {
                LlmBean langLlm = SharedUtils.getLlmInfo(this, "language");

                if (langLlm.getMessages() != null && langLlm.getMessages().size() > 0) {
                    int langSize = langLlm.getMessages().size();

                    for (int i = 0; i < langSize; i++) {
                        ((LlmMessageBean) langLlm.getMessages().get(i)).setContent(((LlmMessageBean) langLlm.getMessages().get(i)).getContent().replace("{$language}", language));
                    }
                    messages.addAll(langLlm.getMessages());
                }
            }
            bodyMap.put("messages", messages);// messages

            // For streaming, include_usage asks for a usage object in the stream; onStreamEvent
            // reads its total_tokens.
            if(isStream){
                bodyMap.put("stream", true);// stream

                Map<String, Object> optionMap = new HashMap<>();
                optionMap.put("include_usage", true);
                bodyMap.put("stream_options", optionMap);
            }
            return bodyMap;
        }
        return null;
    }

    /**
     * Same five headers as getHeadMaps, built as OkHttp Headers for the SSE request in
     * publishOutline.
     */
    public final Headers getHeadMap(String prompt) {
        Headers.Builder headerBuilder = new Headers.Builder();
        long time = TimeUtils.currentTimeSeconds();
        headerBuilder.add("LLM-Forwarding", String.valueOf(true));
        headerBuilder.add("LLM-Sys", "android");
        headerBuilder.add("LLM-TimeStamp", "" + time);
        headerBuilder.add("LLM-State", NativeUtils.getForwardConfigState("" + time));
        headerBuilder.add("LLM-Prompt", prompt);
        return headerBuilder.build();
    }

    /**
     * Body for the extraction call. Every {$text} placeholder is replaced with the document text,
     * and no stream flags are set, so the reply arrives whole.
     */
    public final Map<String, Object> getBodyMap(LlmBean llmBean) {
        if(llmBean == null) return null;
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("model", llmBean.getModel());// model
        List<LlmMessageBean> messages = llmBean.getMessages();
        int size = messages.size();

        for (int i = 0; i < size; i++) {
            messages.get(i).setContent(messages.get(i).getContent().replace("{$text}", docText));
        }
        bodyMap.put("messages", messages);// messages
        return bodyMap;
    }

    /**
     * Title-only variant of the streamed body. It is used when there is no document text and
     * returns null without a title.
     */
    public final Map<String, Object> getTextBodyMap(LlmBean llmBean, Boolean isStream) {

        if(llmBean != null && !TextUtils.isEmpty(docTitle)) {
            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("model", llmBean.getModel());// model
            List<LlmMessageBean> messages = llmBean.getMessages();
            int size = messages.size();

            for (int i = 0; i < size; i++) {
                messages.get(i).setContent(messages.get(i).getContent().replace("{$text}", docTitle));
            }

            if(!TextUtils.isEmpty(language)) {
                LlmBean langLlm = SharedUtils.getLlmInfo(this, "language");

                if (langLlm.getMessages() != null && langLlm.getMessages().size() > 0) {
                    int langSize = langLlm.getMessages().size();

                    for (int i = 0; i < langSize; i++) {
                        ((LlmMessageBean) langLlm.getMessages().get(i)).setContent(((LlmMessageBean) langLlm.getMessages().get(i)).getContent().replace("{$language}", language));
                    }
                    messages.addAll(langLlm.getMessages());
                }
            }
            bodyMap.put("messages", messages);// messages

            if(isStream){
                bodyMap.put("stream", true);// stream

                Map<String, Object> optionMap = new HashMap<>();
                optionMap.put("include_usage", true);
                bodyMap.put("stream_options", optionMap);
            }
            return bodyMap;
        }
        return null;
    }

    /**
     * Creates the cloud copy of the document. The action travels in the request tag and comes back
     * as the value that MSG_CREATE_DOC and onReceiveError check.
     */
    public void saveDocument(int action) {
        requestParams = new HashMap<>();
        requestParams.put("k", doc.getKey());
        // A blank name becomes a timestamped default; longer names are cut to 35 characters.
        requestParams.put("name", TextUtils.isEmpty(doc.getName()) ? KeyUtils.appendTimestamp("演示大纲") : (doc.getName().length() <= 35 ? doc.getName() : doc.getName().substring(0, 35)));
        requestParams.put("type", doc.getType() + "");
        requestParams.put("tokens", doc.getSyncTime() + "");
        NorsavioFolder norsavioFolder = DaoManager.getInstance(this).getFolderById(doc.getFolderId());
        // Uses the folder's cloud id when it is positive and falls back to 1 otherwise. A local
        // folder with cloud id 0 or null is therefore sent as folder 1.
        Long docFolderId = norsavioFolder != null && norsavioFolder.getCloudId() != null && norsavioFolder.getCloudId() > 0 ? norsavioFolder.getCloudId() : 1L;
        requestParams.put("folderId", docFolderId + "");
        requestWithLoading(primaryService.createDoc(requestParams), "保存中...", 3, buildParamMap(KEY_CREATE_DOC, action));
    }

    @SuppressWarnings("all")
    @Override
    public void onShareItemClick(String platform, ShareIconBean iconBean) {

        // The tag of shareDocView must be an Integer. Any failure to record the share is
        // swallowed, so sharing itself goes on.
        try {
            RecordUtils.addRecord(this, "share", (Integer) shareDocView.getTag());
        } catch (Exception e){
        }
    }

    @Override
    public void onDocumentDeleted() {
        // Charges the edited and generated lengths plus the title length. For example, 40 + 200 +
        // a 10-character title gives 250.
        Long tokens = editedLength + generatedLength + (!TextUtils.isEmpty(docTitle) ? docTitle.length() : 0);
        saveUseTokens(tokens);
    }

    /**
     * The running count per document is the document's syncTime plus the delta, written through
     * updateDocFolder. The per-account total is keyed by union id when logged in and by the code
     * id otherwise. For example, syncTime 120 plus 30 stores 150.
     */
    public final void saveUseTokens(long deltaTokens){
        Long curTokens = doc.getSyncTime() + deltaTokens;
        DaoManager.getInstance(this).updateDocFolder(doc.getId(), curTokens);

        if(UserConfig.currentUser != null && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {
            Long sumTokens = SharedUtils.getTotalTokens(this, UserConfig.currentUser.getUnionid()) + deltaTokens;
            SharedUtils.saveTotalTokens(this, sumTokens, UserConfig.currentUser.getUnionid());
        } else {
            Long sumTokens = SharedUtils.getTotalTokens(this, SharedUtils.getCodeId(this)) + deltaTokens;
            SharedUtils.saveTotalTokens(this, sumTokens, SharedUtils.getCodeId(this));
        }
    }

    /**
     * obj is the tag map from buildParamMap. Its "key" picks the reaction, and for saves its
     * "value" decides whether a failure is shown.
     */
    @Override
    public void onReceiveError(Throwable error, int method, Object obj) {

        if (obj != null) {
            Map<String, Object> jobject = (Map<String, Object>) obj;

            if (jobject.containsKey("key")) {
                Object objs = jobject.get("key");

                if (objs != null) {
                    String key = (String) objs;

                    if (!TextUtils.isEmpty(key)) {

                        if (key.equals(KEY_MAJOR_SUBJECT)) {
                            finishGenerateFailure();
                        } else if (key.equals(KEY_CREATE_DOC)) {

                            if(jobject.containsKey("value")) {
                                Integer value = (Integer) jobject.get("value");

                                if(value != 1){
                                    showSaveFailure();
                                }
                            } else {
                                showSaveFailure();
                            }
                        } else if(key.equals(KEY_OSS_DOC_INFO)) {
                            loadDocInfo();
                        } else if(key.equals(KEY_DOC_INFO)){
                            fetchBackupOrLocal();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReceiveSuccess(Response response, int method, Object obj) {

        // Body and tag go together in one map, so the handler can read both. A body of none of the
        // four types leaves what at 0 and is ignored by the default case.
        if (response.isSuccessful() && response.body() != null) {
            checkExpiredResponse(response);
            message = new Message();
            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("body", response.body());
            bodyMap.put("tag", obj);
            message.obj = bodyMap;

            if(response.body() instanceof ExtractTextBean) {
                message.what = MSG_EXTRACT_TEXT;
            } else if (response.body() instanceof CreateDocBean) {
                message.what = MSG_CREATE_DOC;
            } else if (response.body() instanceof DocBean) {
                message.what = MSG_DOC;
            } else if (response.body() instanceof DocDetailsBean) {
                message.what = MSG_DOC_DETAILS;
            }
            handler.sendMessage(message);
        } else {
            // Non-2xx codes and empty bodies are handled like network errors, with a null
            // throwable.
            onReceiveError(null, method, obj);
        }
    }

    @Override
    public void onStreamEvent(EventSource eventSource, String id, String type, String data) {

        try {
            String contents = "";

            if(!TextUtils.isEmpty(data)){

                // The end marker is matched after trimming and upper-casing. The done message is
                // delayed 100 ms so it is queued behind content messages already sent.
                if(data.toUpperCase().trim().equals("[DONE]")) {

                    handler.sendEmptyMessageDelayed(MSG_STREAM_DONE, 100);
                    return;
                } else {
                    JSONObject jo = new JSONObject(data);

                    // A server-flagged error ends generation directly from the stream callback and
                    // skips any content in that event.
                    if(jo.has("err") && jo.getBoolean("err")) {
                        finishGenerateFailure();
                        return;
                    }

                    if(jo.has("choices")) {
                        JSONArray jarr = jo.getJSONArray("choices");

                        if(jarr != null) {
                            int len = jarr.length();

                            // All choice deltas in one event are joined into a single chunk before
                            // they are handed to the handler.
                            for (int i = 0; i < len; i++) {
                                JSONObject subJo = jarr.getJSONObject(i);

                                if (subJo != null && subJo.has("delta")) {
                                    JSONObject subJo1 = subJo.getJSONObject("delta");

                                    if (subJo1 != null && subJo1.has("content")) {
                                        contents += subJo1.getString("content");
                                    }
                                }
                            }
                        }
                    }

                    // Usage may arrive as JSON null in earlier events; only a present object with
                    // total_tokens is charged.
                    if(jo.has("usage") && !jo.isNull("usage")){
                        JSONObject subJo = jo.getJSONObject("usage");

                        if(subJo != null && subJo.has("total_tokens")) {
                            saveUseTokens(subJo.getLong("total_tokens"));
                        }
                    }
                }
            }
            // A message is sent even when contents is empty; the handler drops it. generatedLength
            // counts characters, not tokens.
            message = new Message();
            message.what = MSG_STREAM_CONTENT;
            message.obj = contents;
            handler.sendMessage(message);
            generatedLength = generatedLength + contents.length();
        } catch (JSONException e) {
        }
    }

    @Override
    public void openEditor() {

        // With a chosen template, creates a new slide document linked to this outline and opens it
        // in the editor. The INSERT event tells subscribers about the new key.
        if(templateId > 0) {
            String slideDocKey = KeyUtils.generateMd5Key("SLIDE");
            long docId = DaoManager.getInstance(this).addDocWithIdReturnId(slideDocKey, KeyUtils.appendTimestamp("演示"), 3, doc.getSyncTime(),
                    doc.getFolderId(), templateId, doc.getId());
            Intent intent = new Intent(this, PresentationEditorActivity.class);
            intent.putExtra("docId", docId);
            intent.putExtra("templateId", templateId);
            intent.putExtra("outlineId", doc.getId());
            intent.putExtra("use", true);
            startActivity(intent);

            HandleEventMsg eventMsg = new HandleEventMsg();
            eventMsg.setData(slideDocKey);
            eventMsg.setWay(HandleEventMsg.Way.CLOUD);
            eventMsg.setType(HandleEventMsg.Type.INSERT);
            EventBus.getDefault().post(eventMsg);
        } else {
            // Without a template, opens template search and passes the outline id so it can be
            // continued there.
            Intent intent = new Intent(this, SearchTempListsActivity.class);
            intent.putExtra("categoryId", 1);
            intent.putExtra("editType", 6);
            intent.putExtra("outlineId", doc.getId());
            startActivity(intent);
        }
    }

    @Override
    public void startGeneration() {

        // With document text, generation takes two steps: extraction first, then the outline from
        // the extracted subject. Without text, the title drives a single streamed call.
        if(!TextUtils.isEmpty(docText)){
            extractMajorAndSubject();
        } else {
            publishOutline("text");
        }
    }

    @Override
    public void syncWithCloud(int allowLogin) {
        saveDocument(allowLogin);
    }

    /**
     * type selects the LLM config. The body builder depends on docText, not on type, so "outline"
     * and "text" must match the path that calls them.
     */
    public final void publishOutline(String type) {
        LlmBean llmContent = SharedUtils.getLlmInfo(this, type);

        if(llmContent == null){
            return;
        }
        // editedLength starts at the config's prompt token count and is later charged in
        // onDocumentDeleted.
        editedLength = llmContent.getPromptTokens();
        Boolean isSubject = !TextUtils.isEmpty(docText);
        Map<String, Object> bodyMaps = isSubject ? getBodyMap(llmContent, Boolean.TRUE) : getTextBodyMap(llmContent, Boolean.TRUE);
        Request request = new Request.Builder().url(SharedUtils.getLlmForwardingUrl(this) + llmContent.getPlatform() + llmContent.getUri()).headers(getHeadMap(llmContent.getPrompt())).post(RequestBody.create(new Gson().toJson(bodyMaps),
                MediaType.parse("application/json"))).build();
        // Opens the SSE stream; its events come back through eventSourceListener.
        eventSource = eventSourceFactory.newEventSource(request, eventSourceListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cloud mode, user id, login target and theme are set before super.onCreate runs.
        setCloudMode(SharedUtils.isCloud(this));
        updateUserUnionId();
        setTargetActivity(QuickLoginActivity.class);
        setThemeColor("#519fff");
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Styles the title bar only when the base class provides one; the 62 dp inset is applied
        // to both sides.
        if(topTitleView != null) {
            topTitleView.setTitleBold();
            topTitleView.setAppTitleSize(19);
            int left = (int) DisplayUtils.dp2px(this, 62);
            topTitleView.setTitleAlignment(15, left, left);
            topTitleView.setAppTitleBackground(ContextCompat.getColor(this, R.color.barBackground));
        }
        aigcInfo.setContentProducer(DeveloperConfig.developerNames.get("a1"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The stream is left running when the activity is destroyed for a theme change.
        if(eventSource != null && !themeChanged){
            eventSource.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on an EventBus background thread. A login refreshes the union id and then retries the
     * upload with flag 1, the value that suppresses the save-failure message.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object eventMsg) {

        if(eventMsg != null && eventMsg instanceof UserEventMsg
                && ((UserEventMsg) eventMsg).getType() == UserEventMsg.Type.LOGIN) {
            updateUserUnionId();
            runUploadInBackground(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the current user each time the screen comes back to the front.
        updateUserUnionId();
    }
}
