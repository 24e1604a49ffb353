/*
 * Keeps a short history of typed usage records for each user and document, stored in the disk
 * cache as a JSON list. addRecord reads the list through getRecords, appends a timestamped entry,
 * trims the list to the newest ten and writes it back. Both methods need a current user, because
 * that user's union ID and the document key together form the cache key.
 */
package cn.cytara.word.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.lib.bean.RecordBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.TimeUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用记录
 *
 */
public class RecordUtils {
    public static final String RECORD_KEY_PREFIX = "norsavio_record_";
    public static final int MAX_RECORD_COUNT = 10;

    /**
     * 读取记录
     */
    public static List<RecordBean> getRecords(Context context, final String docKey) {
        // Returns null when the context, docKey or current user is missing, and an empty list when
        // nothing is cached under the key.
        if (context != null && !TextUtils.isEmpty(docKey) && UserConfig.currentUser != null) {
            List<RecordBean> list = null;
            Gson gson = new Gson();
            //历史记录读取
            String data = DiskLruCacheUtils.read(context, RECORD_KEY_PREFIX + UserConfig.currentUser.getUnionid() + "_" + docKey);
            if (!TextUtils.isEmpty(data)) {
                list = gson.fromJson(data, new TypeToken<List<RecordBean>>() {
                }.getType());
            } else {
                list = new ArrayList<>();
            }
            return list;
        }
        return null;
    }

    /**
     * 记录历史记录
     */
    public static void addRecord(Context context, final String docKey, final int type) {
        if (context != null && !TextUtils.isEmpty(docKey) && UserConfig.currentUser != null) {
            try {
                List<RecordBean> list = getRecords(context, docKey);
                // The null check covers a missing list from getRecords, so a stored list always
                // exists before appending.
                if (list == null) {
                    list = new ArrayList<>();
                }
                //新增记录
                RecordBean recordBean = new RecordBean();
                recordBean.setType(type);
                // The timestamp is in seconds, and new records go at the end, so the list runs
                // oldest first.
                recordBean.setTimestamp(TimeUtils.currentTimeSeconds());

                list.add(recordBean);
                //过滤上限记录
                if (list.size() > MAX_RECORD_COUNT) {
                    // Drops the oldest entries from the front. With 11 items, subList(0, 1) is
                    // cleared, leaving the newest 10.
                    list.subList(0, list.size() - MAX_RECORD_COUNT).clear();
                }
                Gson gson = new Gson();
                // The trimmed list overwrites the stored one under the same key that getRecords
                // reads.
                DiskLruCacheUtils.write(context, RECORD_KEY_PREFIX + UserConfig.currentUser.getUnionid() + "_" + docKey, gson.toJson(list));
            } catch (Exception e) {
            }
        }
    }
}
