/*
 * Shared constants and lookup tables: time spans in seconds, page and text sizes, a file size cap,
 * sort and type codes, and prebuilt menu lists. The static blocks run in source order at class
 * load. They fill tagGroups and four menu lists whose entries are maps with "name", "tag" and
 * sometimes "fontColor" keys, and they build two FolderBean instances with ids 0 and 1.
 */
package cc.norsavio.lib.config;

import android.graphics.Color;

import cc.norsavio.lib.bean.FolderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonConfig {

    /**
     * The product is computed in int arithmetic and then widened to long: 24*60*60*31 = 2,678,400
     * seconds, a 31-day month.
     */
    public static final long oneMonthSeconds = 24*60*60*31;
    public static final long fourMonthsSeconds = 11383200L;
    /**
     * Also int arithmetic before widening: 2,678,400 * 6 = 16,070,400, well under the int limit,
     * so there is no overflow.
     */
    public static final long sixMonthsSeconds = 24*60*60*31*6;
    public static final long oneYearSeconds = 31795200L;
    public static final long thirtyYearsSeconds = 948672000L;


    public static final int defaultPageWidth = 450;
    public static final int defaultPageHeight = 540;
    public static final float aspectRatio = 2.39f;
    public static final float textSize = 12.6f;
    // 文件最大阈值 9mb
    public static final int maxFileSizeBytes = 9 * 1024 * 1024;

    public static final int typeOne = 1;
    public static final int typeTwo = 2;
    public static final int typeThree = 3;
    public static final int typeFour = 4;
    public static final int typeFive = 5;
    public static final int typeSix = 6;

    public static final int sortAsc = 1;
    public static final int sortDesc = 2;
    public static final int pageSizeCode = 10001;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    public static final Integer tagShare = 1;
    public static final Integer tagMove = 2;
    public static final Integer tagRestore = 6;

    // 定义每个 tag 对应的组号集合的映射
    public static final Map<Integer, List<Integer>> tagGroups = new HashMap<>();

    static {
        // groupShare is one list object stored under both tagShare and tagMove, so a change made
        // through either key shows under the other. Restore gets its own list [6], and tags 3, 4
        // and 5 have no entry, so get returns null for them.
        List<Integer> groupShare = new ArrayList<>();
        groupShare.add(tagShare);
        groupShare.add(tagMove);
        tagGroups.put(tagShare, groupShare);
        tagGroups.put(tagMove, groupShare);

        List<Integer> groupRestore = new ArrayList<>();
        groupRestore.add(tagRestore);
        tagGroups.put(tagRestore, groupRestore);
    }

    /**
     * Each entry is a HashMap with a "name" label and an Integer "tag". Only the delete entry adds
     * "fontColor", an int from Color.parseColor, so readers must allow that key to be absent.
     */
    public static final List<Map<String, Object>> moreMenuItems = new ArrayList<>();

    static {
        // Entries are added in display order: share, move, rename, view history, delete. Tags 3, 4
        // and 5 are written as literals, with no named constant in this class.
        Map<String, Object> item1 = new HashMap<>();
        item1.put("name", "分享");
        item1.put("tag", tagShare);
        moreMenuItems.add(item1);

        Map<String, Object> item2 = new HashMap<>();
        item2.put("name", "移动");
        item2.put("tag", tagMove);
        moreMenuItems.add(item2);

        Map<String, Object> item3 = new HashMap<>();
        item3.put("name", "重命名");
        item3.put("tag", 3);
        moreMenuItems.add(item3);

        Map<String, Object> item4 = new HashMap<>();
        item4.put("name", "查看历史");
        item4.put("tag", 4);
        moreMenuItems.add(item4);

        Map<String, Object> item5 = new HashMap<>();
        item5.put("name", "删除");
        item5.put("tag", 5);
        item5.put("fontColor", Color.parseColor("#fd3456"));
        moreMenuItems.add(item5);
    }

    /**
     * Same shape as moreMenuItems without the view-history entry, so its tags run 1, 2, 3, 5.
     */
    public static final List<Map<String, Object>> fileMenuItems = new ArrayList<>();

    static {
        Map<String, Object> item1 = new HashMap<>();
        item1.put("name", "分享");
        item1.put("tag", tagShare);
        fileMenuItems.add(item1);

        Map<String, Object> item2 = new HashMap<>();
        item2.put("name", "移动");
        item2.put("tag", tagMove);
        fileMenuItems.add(item2);

        Map<String, Object> item3 = new HashMap<>();
        item3.put("name", "重命名");
        item3.put("tag", 3);
        fileMenuItems.add(item3);

        Map<String, Object> item5 = new HashMap<>();
        item5.put("name", "删除");
        item5.put("tag", 5);
        item5.put("fontColor", Color.parseColor("#fd3456"));
        fileMenuItems.add(item5);
    }

    /**
     * Two entries, rename then delete, with tag values 1 and 2 taken from tagShare and tagMove.
     */
    public static final List<Map<String, Object>> folderMenuItems = new ArrayList<>();

    static {
        Map<String, Object> item1 = new HashMap<>();
        item1.put("name", "重命名");
        item1.put("tag", tagShare);
        folderMenuItems.add(item1);

        Map<String, Object> item2 = new HashMap<>();
        item2.put("name", "删除");
        item2.put("tag", tagMove);
        item2.put("fontColor", Color.parseColor("#fd3456"));
        folderMenuItems.add(item2);
    }

    /**
     * Restore carries tag 6, which tagGroups maps to its own group; delete keeps tag 5 and the red
     * fontColor.
     */
    public static final List<Map<String, Object>> trashMenuItems = new ArrayList<>();

    static {
        Map<String, Object> item1 = new HashMap<>();
        item1.put("name", "恢复");
        item1.put("tag", tagRestore);
        trashMenuItems.add(item1);

        Map<String, Object> item5 = new HashMap<>();
        item5.put("name", "删除");
        item5.put("tag", 5);
        item5.put("fontColor", Color.parseColor("#fd3456"));
        trashMenuItems.add(item5);
    }

    /**
     * Built once at class load with id and localId 0; the root folder below uses 1 for both.
     */
    public static final FolderBean recycleBinFolder = new FolderBean();
    static {
        recycleBinFolder.setId(0L);
        recycleBinFolder.setName("回收站");
        recycleBinFolder.setLocalId(0L);
    }

    public static final FolderBean rootFolder = new FolderBean();
    static {
        rootFolder.setId(1L);
        rootFolder.setName("根目录");
        rootFolder.setLocalId(1L);
    }
}
