package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Templates on the stand-in server (see README): categories, template lists, themes, details,
 * collect, the use quota (userApply), the encrypted download address, the template files, images
 * and preview video, and the template pages of the AI slide editor. A template's file follows its
 * category (Word .docx, slides .ppt, sheets .xls) and is made on first request; the app opens edit
 * type 5 in its sheet editor, and edit type 6 (AI slides) has template pages instead of a file. A use
 * is granted by a paid order (PayRoutes) or by the uses a day of the user's best active VIP plan; a
 * download spends one of those uses.
 */
public class TemplateRoutes {
    public static final int EXPIRED = PayRoutes.EXPIRED;
    public static final int NO_TEMPLATE = PayRoutes.NO_GOODS;
    public static final int COLLECTED = 60024;
    public static final int NOT_COLLECTED = 60025;
    /** The project whose package the os-lib decrypts the download address with. */
    public static final String PROJECT = "cn.cytara.word";

    final StandInServer s;
    final PayRoutes pay;
    /** Categories {id, name, items[{id, name, categoryId}]}. */
    public final JsonArray categories = new JsonArray();
    /**
     * Templates by id: id, title, categoryItemId, categoryId, editType, price, pageNum, colors,
     * description, createTime, recTime, useNum, broNum, colNum; video (true) when it has a preview video.
     */
    public final Map<Integer, JsonObject> templates = new LinkedHashMap<>();
    /** Topics offered for AI slides. */
    public final List<String> themes = List.of("年终总结", "项目汇报", "产品发布", "教学课件", "述职报告");
    /** Collected template ids by unionid. */
    public final Map<String, Set<Integer>> collects = new ConcurrentHashMap<>();
    /** Uses spent by "unionid/type/day". */
    public final Map<String, Integer> uses = new ConcurrentHashMap<>();
    /** Download tickets: ticket → template id. */
    final Map<String, Integer> tickets = new ConcurrentHashMap<>();
    final Map<String, byte[]> made = new ConcurrentHashMap<>();

    public TemplateRoutes(StandInServer s, PayRoutes pay) {
        this.s = s;
        this.pay = pay;
        category(1, "演示", 101, "工作汇报", 102, "教学课件");
        category(2, "文档", 201, "简历", 202, "合同", 203, "通知");
        category(3, "表格", 301, "财务报表", 302, "课程表");
        template(1, "简约个人简历", 201, 0, 0, 2, "蓝色", "一页式个人简历，适合应届毕业生");
        template(2, "双页求职简历", 201, 1, 5, 2, "灰色", "含作品集页的求职简历");
        template(3, "房屋租赁合同", 202, 2, 0, 0, "白色", "条款齐全的房屋租赁合同范本");
        template(4, "会议通知", 203, 0, 3.5f, 1, "红色", "公司会议通知公文格式");
        template(5, "年终工作汇报", 101, 1, 8, 3, "蓝色", "年终总结与来年计划");
        template(6, "商务汇报AI模板", 101, 6, 0, 4, "深蓝", "按大纲生成的商务汇报");
        template(7, "课堂教学AI模板", 102, 6, 6, 4, "绿色", "按大纲生成的教学课件");
        template(8, "月度财务报表", 301, 5, 0, 1, "绿色", "收入支出月度汇总表");
        template(9, "学期课程表", 302, 2, 2, 1, "橙色", "五天八节的课程表");
        template(10, "语文教学课件", 102, 2, 0, 0, "黄色", "附讲解视频的课件");
        templates.get(10).addProperty("video", true);
        template(11, "年度预算表", 301, 0, 0, 1, "蓝色", "按季度汇总的年度预算");
        pay.goods.put(7, id -> goodsOf(templates.get(id)));
        pay.goods.put(18, id -> goodsOf(templates.get(id)));
        s.routes.put("api/v1/category/lists", this::categoryLists);
        s.routes.put("api/v1/template/lists", this::templateLists);
        s.routes.put("api/v1/template/theme/lists", r -> StandInServer.envelope(0, "ok", s.gson.toJsonTree(
                themes.stream().map(name -> StandInServer.obj("name", name)).collect(Collectors.toList()))));
        s.routes.put("api/v1/template/details", this::details);
        s.routes.put("api/v1/auth/user/collect", this::collect);
        s.routes.put("api/v1/auth/user/apply", this::userApply);
        s.routes.put("api/v1/auth/template/down/addr", this::downAddr);
        s.routes.put("api/v1/verify/template/page/lists", this::pageLists);
        s.prefixRoutes.put("obs/template/lists/", this::pageNumbers);
        s.prefixRoutes.put("obs/template/data/", this::pageData);
        s.prefixRoutes.put("template/img/", this::image);
        s.prefixRoutes.put("img/template/cover/", this::image);
        s.prefixRoutes.put("template/file/", this::file);
        s.prefixRoutes.put("template/video/", this::video);
    }

    void category(int id, String name, Object... items) {
        JsonObject category = StandInServer.obj("name", name);
        category.addProperty("id", id);
        JsonArray list = new JsonArray();
        for (int i = 0; i + 1 < items.length; i += 2) {
            JsonObject item = StandInServer.obj("name", (String) items[i + 1]);
            item.addProperty("id", (Integer) items[i]);
            item.addProperty("categoryId", id);
            list.add(item);
        }
        category.add("items", list);
        categories.add(category);
    }

    void template(int id, String title, int itemId, int editType, float price, int pageNum, String colors, String description) {
        JsonObject t = StandInServer.obj("title", title, "colors", colors, "description", description);
        t.addProperty("id", id);
        t.addProperty("categoryItemId", itemId);
        t.addProperty("categoryId", itemId / 100);
        t.addProperty("editType", editType);
        t.addProperty("price", price);
        t.addProperty("pageNum", pageNum);
        t.addProperty("createTime", 1700000000L + id * 86400L);
        t.addProperty("recTime", 1700000000L + (id * 7 % 10) * 86400L);
        t.addProperty("useNum", id * 37 % 100);
        t.addProperty("broNum", id * 53 % 200);
        t.addProperty("colNum", 0);
        templates.put(id, t);
    }

    JsonObject goodsOf(JsonObject t) {
        return t == null ? null : PayRoutes.goodsOf(t.get("title").getAsString(), t.get("price").getAsFloat(), imgUrl(t));
    }

    /** The cover, on the image base under "template/cover/", where the app's cover and share images are looked for. */
    String imgUrl(JsonObject t) {
        return s.baseUrl + "img/template/cover/" + t.get("id").getAsInt() + ".png";
    }

    JsonObject item(JsonObject t) {
        JsonObject item = StandInServer.obj("title", t.get("title").getAsString(), "imgUrl", imgUrl(t));
        item.add("id", t.get("id"));
        return item;
    }

    JsonObject templateOf(StandInServer.Request request) {
        return templates.get(PayRoutes.intParam(request, "id"));
    }

    String categoryItemName(JsonObject t) {
        for (JsonElement c : categories) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items")) {
                if (i.getAsJsonObject().get("id").getAsInt() == t.get("categoryItemId").getAsInt()) {
                    return i.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return "";
    }

    /** categoryId 0: every category; else that one. */
    Object categoryLists(StandInServer.Request request) {
        int categoryId = PayRoutes.intParam(request, "categoryId");
        JsonArray data = new JsonArray();
        for (JsonElement c : categories) {
            if (categoryId == 0 || c.getAsJsonObject().get("id").getAsInt() == categoryId) {
                data.add(c);
            }
        }
        return StandInServer.envelope(0, "ok", data);
    }

    /** Filters by category, sub-category, edit type(s) and keyword; orders by the named count, newest first; pages. */
    Object templateLists(StandInServer.Request request) {
        int categoryId = PayRoutes.intParam(request, "categoryId");
        int itemId = PayRoutes.intParam(request, "categoryItemId");
        String editTypes = request.params.containsKey("editType") ? request.params.get("editType") : request.params.get("editTypes");
        Set<String> types = editTypes == null ? null : Set.of(editTypes.split(","));
        String search = request.params.getOrDefault("search", "");
        String order = request.params.getOrDefault("order", "recTime");
        String key = List.of("recTime", "useNum", "createTime", "broNum").contains(order) ? order : "recTime";
        int page = Math.max(1, PayRoutes.intParam(request, "page"));
        int num = Math.max(1, PayRoutes.intParam(request, "num"));
        List<JsonObject> found = templates.values().stream()
                .filter(t -> categoryId <= 0 || t.get("categoryId").getAsInt() == categoryId)
                .filter(t -> itemId <= 0 || t.get("categoryItemId").getAsInt() == itemId)
                .filter(t -> types == null || types.contains(t.get("editType").getAsString()))
                .filter(t -> search.isEmpty() || t.get("title").getAsString().contains(search) || categoryItemName(t).contains(search))
                .sorted(Comparator.comparingLong((JsonObject t) -> -t.get(key).getAsLong()).thenComparingInt(t -> t.get("id").getAsInt()))
                .skip((long) (page - 1) * num).limit(num)
                .collect(Collectors.toList());
        JsonArray data = new JsonArray();
        found.forEach(t -> data.add(item(t)));
        return StandInServer.envelope(0, "ok", data);
    }

    /** Counts a view; gives the pages (or a cover for a template without pages), the user's collect and recommendations. */
    Object details(StandInServer.Request request) {
        JsonObject t = templateOf(request);
        if (t == null) {
            return StandInServer.envelope(NO_TEMPLATE, "商品不存在", null);
        }
        t.addProperty("broNum", t.get("broNum").getAsInt() + 1);
        int id = t.get("id").getAsInt();
        JsonObject data = StandInServer.obj("title", t.get("title").getAsString(), "imgUrl", imgUrl(t));
        for (String k : new String[]{"price", "broNum", "colNum", "editType", "categoryItemId"}) {
            data.add(k, t.get(k));
        }
        JsonArray images = new JsonArray();
        for (int n = 1; n <= t.get("pageNum").getAsInt(); n++) {
            images.add(s.baseUrl + "template/img/" + id + "/page" + n + ".png");
        }
        data.add("images", images);
        JsonObject info = StandInServer.obj("code", "tpl" + id, "colors", t.get("colors").getAsString(),
                "description", t.get("description").getAsString());
        info.addProperty("pageNum", Math.max(1, t.get("pageNum").getAsInt()));
        if (t.has("video")) {
            info.addProperty("videoAddr", s.baseUrl + "template/video/" + id + ".mp4");
        }
        data.add("info", info);
        JsonObject user = s.userOfToken(request);
        if (user != null && collected(user).contains(id)) {
            data.add("collect", collectOf(id));
        }
        JsonArray recommends = new JsonArray();
        templates.values().stream()
                .filter(o -> o != t && o.get("categoryId").getAsInt() == t.get("categoryId").getAsInt())
                .sorted(Comparator.comparingInt((JsonObject o) -> o.get("categoryItemId").getAsInt() == t.get("categoryItemId").getAsInt() ? 0 : 1)
                        .thenComparingInt(o -> -o.get("useNum").getAsInt()))
                .limit(6).forEach(o -> recommends.add(item(o)));
        data.add("recommends", recommends);
        return StandInServer.envelope(0, "ok", data);
    }

    Set<Integer> collected(JsonObject user) {
        return collects.computeIfAbsent(user.get("unionid").getAsString(), u -> ConcurrentHashMap.newKeySet());
    }

    JsonObject collectOf(int id) {
        JsonObject collect = new JsonObject();
        collect.addProperty("type", 7);
        collect.addProperty("keyId", id);
        return collect;
    }

    /** type 7: collects the template, or with cancel=1 uncollects it; 60024 already collected, 60025 not collected. */
    Object collect(StandInServer.Request request) {
        JsonObject user = s.userOfToken(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        JsonObject t = templateOf(request);
        if (t == null || PayRoutes.intParam(request, "type") != 7) {
            return StandInServer.envelope(NO_TEMPLATE, "商品不存在", null);
        }
        int id = t.get("id").getAsInt();
        boolean cancel = "1".equals(request.params.get("cancel"));
        if (cancel != collected(user).contains(id)) {
            return cancel ? StandInServer.envelope(NOT_COLLECTED, "未收藏", null) : StandInServer.envelope(COLLECTED, "已收藏", null);
        }
        if (cancel) {
            collected(user).remove(id);
        } else {
            collected(user).add(id);
        }
        t.addProperty("colNum", t.get("colNum").getAsInt() + (cancel ? -1 : 1));
        return StandInServer.envelope(0, cancel ? "已取消收藏" : "收藏成功", cancel ? null : collectOf(id));
    }

    public String usesKey(JsonObject user, int type) {
        return user.get("unionid").getAsString() + "/" + type + "/" + System.currentTimeMillis() / 86400000L;
    }

    /**
     * Whether the user may use the template now (type 7 a template, 18 AI slides for the doc key k):
     * a paid order grants it (order{id}); else the active VIP plan with the longest vaildTime gives
     * vip{num, vaildTime} and expireDay, and grants it while the uses spent today are under num;
     * refused with a price, pay{total} says what buying costs.
     */
    public JsonObject apply(JsonObject user, int type, JsonObject t, String k) {
        JsonObject data = new JsonObject();
        int id = t.get("id").getAsInt();
        JsonObject order = pay.paidOrder(user, type, id, type == 18 ? k : null);
        if (order != null) {
            JsonObject o = new JsonObject();
            o.add("id", order.get("id"));
            data.addProperty("apply", true);
            data.add("order", o);
            return data;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject plan = null;
        long end = 0;
        for (JsonElement e : user.getAsJsonArray("vips")) {
            long endTime = e.getAsJsonObject().get("endTime").getAsLong();
            JsonObject p = pay.vip(e.getAsJsonObject().get("vipId").getAsInt());
            if (endTime > now && p != null && (plan == null || p.get("vaildTime").getAsLong() > plan.get("vaildTime").getAsLong())) {
                plan = p;
                end = endTime;
            }
        }
        boolean apply = false;
        if (plan != null) {
            int num = plan.get(type == 18 ? "aiNum" : "templateNum").getAsInt();
            JsonObject vip = new JsonObject();
            vip.addProperty("num", num);
            vip.add("vaildTime", plan.get("vaildTime"));
            data.add("vip", vip);
            data.addProperty("expireDay", (end - now) / 86400);
            apply = uses.getOrDefault(usesKey(user, type), 0) < num;
        }
        data.addProperty("apply", apply);
        if (!apply && t.get("price").getAsFloat() > 0) {
            JsonObject total = new JsonObject();
            total.add("total", t.get("price"));
            data.add("pay", total);
        }
        return data;
    }

    /** Spends one of today's VIP uses of this type, unless a paid order granted the use. */
    public void spend(JsonObject user, JsonObject granted, int type) {
        if (!granted.has("order")) {
            uses.merge(usesKey(user, type), 1, Integer::sum);
        }
    }

    Object userApply(StandInServer.Request request) {
        JsonObject user = s.userOfToken(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        JsonObject t = templateOf(request);
        int type = PayRoutes.intParam(request, "type");
        if (t == null || (type != 7 && type != 18)) {
            return StandInServer.envelope(NO_TEMPLATE, "商品不存在", null);
        }
        return StandInServer.envelope(0, "ok", apply(user, type, t, request.params.getOrDefault("k", "")));
    }

    String extension(JsonObject t) {
        int category = t.get("categoryId").getAsInt();
        return category == 1 ? "ppt" : category == 3 ? "xls" : "docx";
    }

    /** Grants and spends a use of a template's file and gives its address, encrypted for the project. */
    Object downAddr(StandInServer.Request request) {
        JsonObject user = s.userOfToken(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        JsonObject t = templateOf(request);
        if (t == null || t.get("editType").getAsInt() == 6) {
            return StandInServer.envelope(NO_TEMPLATE, "商品不存在", null);
        }
        JsonObject granted = apply(user, 7, t, null);
        JsonObject applyBean = new JsonObject();
        applyBean.add("apply", granted.get("apply"));
        if (granted.has("vip")) {
            applyBean.add("vip", granted.get("vip"));
        }
        JsonObject data = new JsonObject();
        data.add("apply", applyBean);
        if (granted.get("apply").getAsBoolean()) {
            spend(user, granted, 7);
            t.addProperty("useNum", t.get("useNum").getAsInt() + 1);
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, t.get("id").getAsInt());
            String url = s.baseUrl + "template/file/" + ticket + "/" + t.get("id").getAsInt() + "." + extension(t);
            data.addProperty("downAddr", NativeRule.appEncrypt(PROJECT, url));
        }
        return StandInServer.envelope(0, "ok", data);
    }

    /** template/file/{ticket}/{id}.{ext}: the file of a template whose address was given out. */
    Object file(StandInServer.Request request) {
        String[] parts = request.path.substring("template/file/".length()).split("/");
        Integer id = parts.length == 2 ? tickets.get(parts[0]) : null;
        if (id == null || !parts[1].equals(id + "." + extension(templates.get(id)))) {
            return new StandInServer.Raw(404, "text/plain", new byte[0]);
        }
        JsonObject t = templates.get(id);
        byte[] bytes = made.computeIfAbsent("file" + id, k -> makeFile(t));
        return new StandInServer.Raw(200, "application/octet-stream", bytes);
    }

    /** template/video/{id}.mp4: the preview video of a template that has one, a plain one-colour clip (stubs/server/static). */
    Object video(StandInServer.Request request) {
        String name = request.path.substring("template/video/".length());
        JsonObject t = name.endsWith(".mp4") ? templates.get(PayRoutes.toInt(name.replace(".mp4", ""))) : null;
        byte[] bytes = MarkRoutes.file("template-video.mp4");
        if (t == null || !t.has("video") || bytes == null) {
            return new StandInServer.Raw(404, "text/plain", new byte[0]);
        }
        return new StandInServer.Raw(200, "video/mp4", bytes);
    }

    byte[] makeFile(JsonObject t) {
        String title = t.get("title").getAsString();
        String description = t.get("description").getAsString();
        int pages = Math.max(1, t.get("pageNum").getAsInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (extension(t).equals("ppt")) {
                try (HSLFSlideShow show = new HSLFSlideShow()) {
                    for (int n = 1; n <= pages; n++) {
                        HSLFSlide slide = show.createSlide();
                        HSLFTextBox box = slide.createTextBox();
                        box.setText(n == 1 ? title : title + " " + n);
                        box.setAnchor(new Rectangle2D.Double(50, 50, 600, 80));
                    }
                    show.write(out);
                }
            } else if (extension(t).equals("xls")) {
                try (HSSFWorkbook book = new HSSFWorkbook()) {
                    HSSFSheet sheet = book.createSheet(title);
                    sheet.createRow(0).createCell(0).setCellValue(title);
                    sheet.createRow(1).createCell(0).setCellValue(description);
                    book.write(out);
                }
            } else {
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    entry(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                            + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                            + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                            + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                            + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
                            + "</Types>");
                    entry(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                            + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                            + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/>"
                            + "</Relationships>");
                    entry(zip, "word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                            + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                            + "<w:p><w:r><w:t>" + title + "</w:t></w:r></w:p>"
                            + "<w:p><w:r><w:t>" + description + "</w:t></w:r></w:p>"
                            + "</w:body></w:document>");
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void entry(ZipOutputStream zip, String name, String xml) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(xml.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** template/img/{id}/cover.png or page{n}.png, and img/template/cover/{id}.png: a plain image in a colour of the template. */
    Object image(StandInServer.Request request) {
        String[] parts = request.path.startsWith("img/") ? new String[]{request.path.substring("img/template/cover/".length()).replace(".png", ""), "cover.png"}
                : request.path.substring("template/img/".length()).split("/");
        JsonObject t = parts.length == 2 ? templates.get(PayRoutes.toInt(parts[0])) : null;
        boolean cover = parts.length == 2 && parts[1].equals("cover.png");
        int page = !cover && parts.length == 2 && parts[1].matches("page\\d+\\.png") ? Integer.parseInt(parts[1].replaceAll("\\D", "")) : 0;
        if (t == null || !(cover || (page >= 1 && page <= t.get("pageNum").getAsInt()))) {
            return new StandInServer.Raw(404, "text/plain", new byte[0]);
        }
        byte[] bytes = made.computeIfAbsent(request.path, k -> {
            BufferedImage img = cover ? new BufferedImage(90, 108, BufferedImage.TYPE_INT_RGB) : new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((t.get("id").getAsInt() * 0.13f + page * 0.05f) % 1f, 0.4f, 0.9f);
            for (int x = 0; x < img.getWidth(); x++) {
                for (int y = 0; y < img.getHeight(); y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
        return new StandInServer.Raw(200, "image/png", bytes);
    }

    // Template pages of the AI slide editor (edit type 6). Page types follow the outline's: 1 cover,
    // 2 contents, 3 section, 4 content (nodeNum items), 5 end. Each page and master has a key k of 16
    // characters, which is also the AES key of its elements (IV by the os-lib rule, NativeRule).

    /** The pages of a template, in order: {type, nodeNum}. */
    static final int[][] KINDS = {{1, 0}, {2, 4}, {3, 0}, {4, 2}, {4, 3}, {4, 4}, {5, 0}};

    String pageKey(int id, String part) {
        return NativeRule.appState("page", id + part).substring(0, 16);
    }

    /** id, type (7 template, 18 AI slides), use: the pages, masters and their links, and whether the use is granted (type 7 spends it). */
    Object pageLists(StandInServer.Request request) {
        if (!s.stateValid(request)) {
            return StandInServer.envelope(StandInServer.STATE_INVALID, "state invalid", null);
        }
        JsonObject user = s.userOfToken(request);
        if (user == null) {
            return StandInServer.envelope(EXPIRED, "登录已过期", null);
        }
        JsonObject t = templateOf(request);
        int type = PayRoutes.intParam(request, "type");
        if (t == null || t.get("editType").getAsInt() != 6 || (type != 7 && type != 18)) {
            return StandInServer.envelope(NO_TEMPLATE, "商品不存在", null);
        }
        int id = t.get("id").getAsInt();
        JsonObject granted = apply(user, type, t, request.params.get("k"));
        if (type == 7 && granted.get("apply").getAsBoolean()) {
            spend(user, granted, 7);
        }
        JsonArray pages = new JsonArray();
        JsonArray masters = new JsonArray();
        JsonArray conns = new JsonArray();
        for (int m = 1; m <= 2; m++) {
            JsonObject master = StandInServer.obj("k", pageKey(id, "m" + m));
            master.addProperty("id", id * 100 + 50 + m);
            masters.add(master);
        }
        for (int i = 0; i < KINDS.length; i++) {
            JsonObject page = StandInServer.obj("k", pageKey(id, "p" + i));
            page.addProperty("id", id * 100 + i + 1);
            page.addProperty("type", KINDS[i][0]);
            page.addProperty("nodeNum", KINDS[i][1]);
            pages.add(page);
            JsonObject conn = new JsonObject();
            conn.addProperty("pageId", id * 100 + i + 1);
            conn.addProperty("masterId", id * 100 + 50 + (KINDS[i][0] == 4 ? 2 : 1));
            conns.add(conn);
        }
        JsonObject data = new JsonObject();
        data.add("pages", pages);
        data.add("masters", masters);
        data.add("conns", conns);
        JsonObject info = new JsonObject();
        info.addProperty("extType", 1);
        data.add("info", info);
        JsonObject applyBean = new JsonObject();
        applyBean.add("apply", granted.get("apply"));
        data.add("apply", applyBean);
        return StandInServer.envelope(0, "ok", data);
    }

    /** obs/template/lists/{id}.JSON: the ids of the template's pages, in order. */
    Object pageNumbers(StandInServer.Request request) {
        String name = request.path.substring("obs/template/lists/".length());
        JsonObject t = name.endsWith(".JSON") ? templates.get(PayRoutes.toInt(name.replace(".JSON", ""))) : null;
        if (t == null || t.get("editType").getAsInt() != 6) {
            return new StandInServer.Raw(404, "text/plain", new byte[0]);
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            ids.add(t.get("id").getAsInt() * 100 + i);
        }
        return ids;
    }

    /**
     * The elements of a master (a background in a colour of the template) or of a page (a title box
     * by its type and a box for each of its nodeNum items), in the form slide.html reads.
     */
    JsonArray pageElements(JsonObject t, String part) {
        JsonArray elements = new JsonArray();
        if (part.startsWith("m")) {
            int rgb = Color.HSBtoRGB((t.get("id").getAsInt() * 0.13f) % 1f, 0.4f, 0.9f) & 0xFFFFFF;
            elements.add(box("shape", "", 0, 0, 100, part.equals("m1") ? 100 : 12, String.format("#%06X", rgb)));
            return elements;
        }
        int[] kind = KINDS[Integer.parseInt(part.substring(1))];
        String[] titles = {"", t.get("title").getAsString(), "目录", "章节标题", "内容标题", "谢谢观看"};
        elements.add(box("text", titles[kind[0]], 10, 15, 80, 15, null));
        for (int n = 0; n < kind[1]; n++) {
            elements.add(box("text", "要点" + (n + 1), 10, 35 + n * 60 / kind[1], 80, 60 / kind[1], null));
        }
        return elements;
    }

    static JsonObject box(String type, String text, int x, int y, int w, int h, String fill) {
        JsonObject box = StandInServer.obj("type", type, "text", text);
        box.addProperty("x", x);
        box.addProperty("y", y);
        box.addProperty("w", w);
        box.addProperty("h", h);
        box.add("style", fill == null ? StandInServer.obj("fontsize", "18px") : StandInServer.obj("fill", fill));
        return box;
    }

    /** obs/template/data/{k}.JSON: a page's or master's elements, AES-encrypted with its key k. */
    Object pageData(StandInServer.Request request) {
        String name = request.path.substring("obs/template/data/".length());
        for (JsonObject t : templates.values()) {
            if (t.get("editType").getAsInt() != 6) {
                continue;
            }
            int id = t.get("id").getAsInt();
            Set<String> parts = new HashSet<>(List.of("m1", "m2"));
            for (int i = 0; i < 7; i++) {
                parts.add("p" + i);
            }
            for (String part : parts) {
                String k = pageKey(id, part);
                if (name.equals(k + ".JSON")) {
                    return StandInServer.obj("elements", NativeRule.encryptData(pageElements(t, part).toString(), k));
                }
            }
        }
        return new StandInServer.Raw(404, "text/plain", new byte[0]);
    }
}
