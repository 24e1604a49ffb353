/*
 * Rebuilds a document's markdown text from the local cache or from remote storage.
 * loadMarkdownContent first tries the disk cache, then a full encrypted snapshot, then a diff
 * file. For the diff file, parseDeltaSegments decrypts its comma-separated entries and tags each
 * with its end offset. buildDeltaChain then links entries backwards from the newest by matching
 * each "p" to an earlier "pos", and toDeltaBeans converts each link's change maps so they can be
 * replayed in order onto an empty string. The shared obsAskService client is built on the first
 * network load and reused afterwards.
 */
package cn.cytara.word.utils;

import android.content.Context;
import android.text.TextUtils;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.difflib.bean.DeltaBean;
import cc.norsavio.difflib.utils.DiffUtils;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.TimeUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Markdown 操作工具
 *
 */
public class MarkUtils {
    /**
     * Shared Retrofit service that stays null until loadMarkdownContent first needs the network;
     * its base URL and 60-second timeouts are fixed at that first build.
     */
    public static ObsAskService obsAskService;

    /**
     * map转DeltaBean
     */
    public static List<DeltaBean> toDeltaBeans(final List<Map> list) {
        // Converts parsed JSON change maps into DeltaBeans. Maps missing "i" or "t" are dropped,
        // so a caller can detect the loss by comparing sizes. Null or empty input yields an empty
        // list.
        List<DeltaBean> deltaBeans = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (Map map : list) {
                if (map != null && map.containsKey("i") && map.containsKey("t")) {
                    DeltaBean deltaBean = new DeltaBean();
                    // Gson parses JSON numbers as Double, so values go through Double to int; for
                    // example, "3.0" becomes 3.
                    deltaBean.setI(Double.valueOf(map.get("i").toString()).intValue());
                    deltaBean.setT(map.get("t").toString());
                    if (map.containsKey("c")) {
                        deltaBean.setC(Double.valueOf(map.get("c").toString()).intValue());
                    }
                    if (map.containsKey("v")) {
                        if (map.get("v") instanceof String) {    //文本变化
                            deltaBean.setV(map.get("v").toString());
                        } else {    //行修改、添加
                            // A list "v" holds either line text or nested change maps, and only
                            // its first element decides which. An empty list leaves v unset.
                            List litemList = (List) map.get("v");
                            if (litemList != null && litemList.size() > 0) {
                                if (litemList.get(0) instanceof String) {
                                    List<String> lstrValues = new ArrayList<>();
                                    for (int j = 0; j < litemList.size(); j++) {
                                        Object obj = litemList.get(j);
                                        // In line-text mode every element is stringified, and a
                                        // null element becomes "".
                                        lstrValues.add(obj != null ? obj.toString() : "");
                                    }
                                    deltaBean.setV(lstrValues);
                                } else {    //文本行内容
                                    List<DeltaBean> lvDeltas = new ArrayList<>();
                                    for (int j = 0; j < litemList.size(); j++) {
                                        Object obj = litemList.get(j);
                                        if (obj != null) {
                                            // Nested maps also need "i" and "t", and their "v" is
                                            // always kept as a string. Nested entries missing
                                            // either key are skipped without changing the outer
                                            // list's size.
                                            Map vmap = (Map) obj;
                                            if (vmap.containsKey("i") && vmap.containsKey("t")) {
                                                DeltaBean vDeltaBean = new DeltaBean();
                                                vDeltaBean.setI(Double.valueOf(vmap.get("i").toString()).intValue());
                                                vDeltaBean.setT(vmap.get("t").toString());
                                                if (vmap.containsKey("c")) {
                                                    vDeltaBean.setC(Double.valueOf(vmap.get("c").toString()).intValue());
                                                }
                                                if (vmap.containsKey("v")) {
                                                    vDeltaBean.setV(vmap.get("v").toString());
                                                }
                                                lvDeltas.add(vDeltaBean);
                                            }
                                        }
                                    }
                                    deltaBean.setV(lvDeltas);
                                }
                            }
                        }
                    }
                    deltaBeans.add(deltaBean);
                }
            }
        }
        return deltaBeans;
    }

    /**
     * 构造变化链
     */
    public static List<Map<String, Object>> buildDeltaChain(List<Map<String, Object>> list) {
        // Walks back from the newest entry. Each time it finds the earlier entry whose "pos"
        // equals the current entry's "p" and prepends it, so the result runs oldest first. The
        // walk stops at the first "p" with no match.
        List<Map<String, Object>> changeList = new ArrayList<>();
        if (list == null || list.size() == 0) return changeList;
        int lastIndex = list.size() - 1;
        // The last element always starts the chain, even if it has no "p".
        changeList.add(list.get(lastIndex));
        for (int i = lastIndex; i >= 0; i--) {
            Map<String, Object> itemMap = list.get(i);
            // An entry without "p" is passed over, and the scan moves on to the previous list
            // item.
            if (itemMap == null || !itemMap.containsKey("p")) {
                continue;
            }
            // "p" arrives from Gson as a Double, while "pos" was stored as a long; both are
            // normalised to long through their string form before comparison.
            long p = Double.valueOf(itemMap.get("p").toString()).longValue();
            //向前查找位置等于 p 的变化，找不到则链结束
            boolean is_next = false;
            for (int j = i - 1; j >= 0; j--) {
                Map<String, Object> nextMap = list.get(j);
                if (nextMap != null && nextMap.containsKey("pos")) {
                    long pos = Double.valueOf(nextMap.get("pos").toString()).longValue();
                    if (pos == p) {
                        changeList.add(0, nextMap);
                        // Set to j+1 so that the loop's i-- lands on the matched entry, which is
                        // then followed through its own "p". For example, with A(pos 2), B(pos 6,
                        // p 2) and C(p 6), C finds B, B finds A, and the result is [A, B, C].
                        i = j + 1;
                        is_next = true;
                        break;
                    }
                }
            }
            if (!is_next) {
                break;
            }
        }
        return changeList;
    }

    /**
     * 变化内容字符串解析
     */
    public static List<Map<String, Object>> parseDeltaSegments(final String cont, final String docKey) {
        // Splits the diff text on commas, decrypts each non-empty segment with docKey and parses
        // it as a JSON map. Segments that fail to decrypt or parse are left out, but they still
        // advance the offset.
        List<Map<String, Object>> list = new ArrayList<>();
        String[] cstrs = cont.split(",");
        if (cstrs != null && cstrs.length > 0) {
            long pos = 0;
            for (String cstr : cstrs) {
                if (!TextUtils.isEmpty(cstr)) {
                    long len = cstr.length();
                    String dstr = "";
                    Map dmap = null;
                    try {
                        dstr = AesUtils.decrypt(docKey, cstr);
                    } catch (Exception e) {
                    }
                    try {
                        dmap = new Gson().fromJson(dstr, Map.class);
                    } catch (Exception e) {
                    }
                    // pos becomes the segment's end offset within cont, counting the comma before
                    // each later segment. For "ab,cde" the first segment gets 2 and the second
                    // gets 3+2+1 = 6.
                    pos = len + pos + (pos > 0 ? 1 : 0);
                    if (dmap != null) {
                        // buildDeltaChain later matches this value against other entries' "p".
                        dmap.put("pos", pos);
                        list.add(dmap);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 读取文档
     */
    public static String loadMarkdownContent(Context context, String docKey) {
        // Returns "" for an empty docKey, a null context or an unknown document. The execute()
        // calls below block on the network, so callers must run this method off the main thread.
        if (!TextUtils.isEmpty(docKey) && context != null) {
            NorsavioDoc doc = DaoManager.getInstance(context).getDocByKey(docKey);
            if (doc == null) {
                return "";
            }
            try {
                JSONObject jcont = null;
                //缓存读取
                String data = DiskLruCacheUtils.read(context, docKey);
                // Cached JSON with a non-empty "markdown" value is used directly, and the network
                // steps below run only when it is absent.
                if (!TextUtils.isEmpty(data)) {
                    jcont = new JSONObject(data);
                }
                //内容判断
                if (jcont == null || !jcont.has("markdown") || TextUtils.isEmpty(jcont.getString("markdown"))) {
                    //判断用户
                    if (doc.getUserId() == null || doc.getUserId() == 0) {
                        // Remote paths include the owner's union ID, so a document with no user
                        // id, or with 0, cannot be loaded remotely.
                        return "";
                    }
                    NorsavioUser user = DaoManager.getInstance(context).getUserById(doc.getUserId());
                    if (user == null) {
                        return "";
                    }
                    //初始化网络请求
                    if (obsAskService == null) {
                        // The scalars converter makes each response body a plain String. The
                        // service is built once and kept in the static field.
                        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(SharedObsUtils.getBackupsBaseUrl(context))
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .client(client)
                                .build();
                        obsAskService = retrofit.create(ObsAskService.class);
                    }
                    //加载文档
                    if (!TextUtils.isEmpty(doc.getMkey())) {
                        String baseUrl = "";
                        String backupsBaseUrl = SharedObsUtils.getBackupsBaseUrl(context);
                        //获取token
                        HuaweiTokenBean huaWeiToken = HuaweiObsUtils.getToken(context, "data", false, false);
                        // Prefers the backups base URL carried by the fetched token, and falls
                        // back to the stored backups base URL when the token or its URL is
                        // missing.
                        if (huaWeiToken != null && huaWeiToken.getBackups() != null && !TextUtils.isEmpty(huaWeiToken.getBackups().getBaseUrl())) {
                            baseUrl = huaWeiToken.getBackups().getBaseUrl();
                        } else {
                            baseUrl = backupsBaseUrl;
                        }
                        // Snapshot path: base URL + "data.mkey/" + union ID + "/" + mkey +
                        // ".JSON". The request sends no extra headers.
                        String backssUrl = baseUrl + "data.mkey" + "/" + user.getUnionID() + "/" + doc.getMkey() + ".JSON";
                        Map<String, String> headers = new HashMap<>();
                        Call<String> fileCall = obsAskService.getFile(backssUrl, headers);
                        // A synchronous call; a network failure throws IOException, which is
                        // caught at the end so that the method returns "".
                        retrofit2.Response<String> fileResponse = fileCall.execute();
                        String jstr = fileResponse.body();
                        if (!TextUtils.isEmpty(jstr)) {
                            jcont = new JSONObject(jstr);
                            if (jcont.has("markdown") && !TextUtils.isEmpty(jcont.getString("markdown"))) {
                                String markdown = jcont.getString("markdown");
                                // The snapshot stores markdown encrypted with the document key. It
                                // is decrypted in place so the checks below see plain text.
                                markdown = AesUtils.decrypt(doc.getKey(), markdown);
                                jcont.put("markdown", markdown);
                            }
                        }
                    }
                    //如果不存在，则判断是变化量获取 或 变化量获取失败
                    if (jcont == null || !jcont.has("markdown") || TextUtils.isEmpty(jcont.getString("markdown"))) {
                        //加载文档
                        if (doc.getPages() > 0) {
                            // Reached only when no snapshot markdown was found and the document
                            // reports at least one page. A null token skips the replay.
                            AliOssStsTokenBean aliOssStsToken = TokenUtils.getAliOssStsToken(context, "data");
                            if (aliOssStsToken != null) {
                                String baseUrl = aliOssStsToken.getBaseUrl();
                                //网络请求
                                String diffUrl = baseUrl + "data.diff" + "/" + user.getUnionID() + "/" + doc.getKey() + ".DIFF";
                                Map<String, String> headers = new HashMap<>();
                                // Header "v" is set to the current time in seconds.
                                headers.put("v", TimeUtils.currentTimeSeconds() + "");
                                Call<String> fileCall = obsAskService.getFile(diffUrl, headers);
                                retrofit2.Response<String> fileResponse = fileCall.execute();
                                String dstr = fileResponse.body();
                                if (!TextUtils.isEmpty(dstr)) {
                                    // The raw diff body becomes offset-tagged entries, which are
                                    // then reduced to the single chain ending at the last entry.
                                    List<Map<String, Object>> differences = parseDeltaSegments(dstr, docKey);
                                    //内容重构
                                    differences = buildDeltaChain(differences);
                                    if (differences != null && differences.size() > 0) {
                                        // Replay starts from an empty string and applies each
                                        // chain entry's changes in order, oldest first. Entries
                                        // without "d", or without a non-empty "m" list under it,
                                        // are skipped.
                                        String markdown = "";
                                        Iterator<Map<String, Object>> it = differences.iterator();
                                        while (it.hasNext()) {
                                            Map<String, Object> difmap = it.next();
                                            if (difmap == null || !difmap.containsKey("d")) {
                                                continue;
                                            }
                                            Map cmap = (Map) difmap.get("d");
                                            if (cmap == null || !cmap.containsKey("m") || cmap.get("m") == null) {
                                                continue;
                                            }
                                            List<Map> diflst = (List<Map>) cmap.get("m");
                                            if (diflst == null || diflst.size() == 0) {
                                                continue;
                                            }
                                            List<DeltaBean> deltaBeans = toDeltaBeans(diflst);
                                            // If any change map was dropped for lacking "i" or
                                            // "t", the whole load returns "" instead of applying a
                                            // partial set.
                                            if (deltaBeans == null || deltaBeans.size() != diflst.size()) {
                                                return "";
                                            }
                                            // The first bean's v decides the mode. A String means
                                            // text deltas applied to the whole string; otherwise
                                            // the text is split into lines and line deltas are
                                            // applied.
                                            Object dv = deltaBeans.get(0).getV();
                                            String deResult = "";
                                            if (dv instanceof String) {//文本变化
                                                deResult = DiffUtils.applyTextDeltas(markdown, deltaBeans);
                                                markdown = deResult;
                                            } else {//行变化
                                                List<String> deltaLines = cc.norsavio.utilslib.utils.MarkUtils.splitLines(markdown);
                                                deResult = DiffUtils.applyLineDeltas(deltaLines, deltaBeans);
                                                markdown = deResult;

                                            }
                                        }
                                        //判断内容合法性
                                        if (!TextUtils.isEmpty(markdown)) {
                                            // Reached only with non-empty replay output. jcont is
                                            // still null here when no snapshot body was read.
                                            if (jcont == null) {
                                                jcont = new JSONObject();
                                            }
                                            jcont.put("markdown", markdown);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //内容
                if (jcont != null && jcont.has("markdown") && !TextUtils.isEmpty(jcont.getString("markdown"))) {
                    // Cached, snapshot and replayed text all pass through this final step.
                    String md = jcont.getString("markdown");
                    //不要文档主题
                    List<Map<Integer, String>> perms = cc.norsavio.utilslib.utils.MarkUtils.extractMarkdownImages(md, true);
                    // Each image match found by the helper is removed from the text: the string
                    // under key 0 is replaced with "" everywhere it occurs.
                    if (perms != null && perms.size() > 0) {
                        for (int i = 0, count = perms.size(); i < count; i++) {
                            Map<Integer, String> map = perms.get(i);
                            if (map != null && map.size() > 0) {
                                md = md.replace(map.get(0), "");
                            }
                        }
                    }
                    return md;
                }
            } catch (JSONException | IOException e) {
            }
        }
        // Shared fallback, reached after invalid arguments, a JSON or I/O failure, or when no
        // source produced markdown.
        return "";
    }
}
