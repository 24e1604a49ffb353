/*
 * Computes and applies differences between two strings, two lists of lines, or two JSON documents.
 * Text and line diffs produce DeltaBean records holding a type code ("i" insert, "d" delete, "c"
 * change, "e" for any other java-diff-utils type), a start index, a removed count and an inserted
 * value. applyTextDeltas and applyLineDeltas replay such lists in list order, shifting each index
 * by a running offset of what earlier deltas removed or inserted. diffText and diffLines first try
 * the cheap containment check in diffSubstring and fall back to java-diff-utils; diffLines may
 * nest character deltas inside a line change. JSON diffing and merging use zjsonpatch and share
 * the static mapper, which each JSON method creates on first use if it is still null.
 */
package cc.norsavio.difflib.utils;

import android.text.TextUtils;

import cc.norsavio.difflib.bean.DeltaBean;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.flipkart.zjsonpatch.DiffFlags;
import com.flipkart.zjsonpatch.JsonDiff;
import com.flipkart.zjsonpatch.JsonPatch;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.DeltaType;
import com.github.difflib.patch.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 差异处理工具类
 **/

public class DiffUtils {

    /**
     * Shared Jackson mapper, created lazily by whichever JSON method runs first; being public,
     * other code can also assign it.
     */
    public static ObjectMapper mapper;

    /**
     * 差异判断
     *
     * @param oldStr old string
     * @param newStr new string
     * @return 差异
     **/
    public static List<DeltaBean> diffText(String oldStr, String newStr) {
        // Returns null when both strings are empty, and also when both are non-empty and equal,
        // because that case skips both branches and reaches the final return.
        if (!TextUtils.isEmpty(oldStr) || !TextUtils.isEmpty(newStr)) {
            if (TextUtils.isEmpty(oldStr) || TextUtils.isEmpty(newStr)) {
                return diffOneSided(oldStr, newStr);
            } else if (!oldStr.equals(newStr)) {
                // When one string contains the other, this yields at most two deltas. It yields an
                // empty list otherwise, including for different strings of equal length, which
                // sends the call on to the full character diff.
                List<DeltaBean> deltas = diffSubstring(oldStr, newStr);
                if (deltas != null && deltas.size() > 0) return deltas;

                deltas = new ArrayList<>();
                // diffInline compares the strings character by character, so every chunk line
                // below is a single character and joining them rebuilds the affected text.
                Patch<String> patch = com.github.difflib.DiffUtils.diffInline(oldStr, newStr);
                if (patch != null && patch.getDeltas() != null && patch.getDeltas().size() > 0) {
                    for (AbstractDelta<String> delta : patch.getDeltas()) {
                        if (delta != null) {
                            DeltaBean delInfo = new DeltaBean();
                            // EQUAL and any other delta type fall through to "e".
                            delInfo.setT(delta.getType() == DeltaType.INSERT ? "i" : (delta.getType() == DeltaType.DELETE ? "d" : (delta.getType() == DeltaType.CHANGE ? "c" : "e")));
                            if (delta.getSource() != null) {
                                // The index is the character offset in oldStr where the delta
                                // starts.
                                delInfo.setI(delta.getSource().getPosition());
                                if (delta.getType() == DeltaType.DELETE || delta.getType() == DeltaType.CHANGE) {
                                    // For delete and change, c is the number of removed
                                    // characters, e.g. "cat" to "cut" gives a change at 1 with c =
                                    // 1 and v = "u".
                                    String old = delta.getSource().getLines() != null && delta.getSource().getLines().size() > 0 ? String.join("", delta.getSource().getLines()) : "";
                                    delInfo.setC(old.length());
                                }
                            }
                            // Only inserts and changes carry a value, stored as a plain String
                            // here, unlike diffLines which stores a list.
                            if (delta.getTarget() != null && (delta.getType() == DeltaType.INSERT || delta.getType() == DeltaType.CHANGE)) {
                                String value = delta.getTarget().getLines() != null && delta.getTarget().getLines().size() > 0 ? String.join("", delta.getTarget().getLines()) : "";
                                delInfo.setV(value);
                            }
                            deltas.add(delInfo);
                        }
                    }
                }

                return deltas;
            }
        }

        return null;
    }

    /**
     * 比较两个JSON对象差异（以JsonNode对象比较）
     *
     * @param src 原节点
     * @param tar 修改节点
     * @return 对比差异节点，格式 {"op":"","path":"","value":""}
     **/
    public static JsonNode jsonDiffNodes(JsonNode src, JsonNode tar) {
        // If src is null the result is tar itself, the whole new document rather than a patch, so
        // callers cannot tell the two apart by shape.
        if (src == null && tar == null) return null;
        if (src == null) return tar;
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        // A null tar is compared against an empty object, so the patch removes every field of src.
        // The flags keep plain add and remove operations instead of folding them into move or
        // copy.
        JsonNode diff = JsonDiff.asJson(src, tar == null ? mapper.createObjectNode() : tar, DiffFlags.dontNormalizeOpIntoMoveAndCopy().clone());
        if (diff != null && diff.size() > 0) {
            for (JsonNode node : diff) {
                // Entries without an "op" field are left untouched.
                if (node == null || !node.has("op")) continue;
                String val = node.get("op").asText();
                // The op name is compared case-insensitively. Any remove operation loses its value
                // field, so removals carry only op and path.
                if (!TextUtils.isEmpty(val) && val.toLowerCase().equals("remove")) {
                    if (node.has("value")) {
                        ((ObjectNode) node).remove("value");
                    }
                }
            }
        }
        return diff;
    }

    /**
     * src is cast to JsonNode without a check, so any other non-null type throws
     * ClassCastException. A null src returns newJsonStr unchanged instead of a patch.
     */
    public static String jsonDiffToString(Object src, String newJsonStr) {
        if (src != null || !TextUtils.isEmpty(newJsonStr)) {
            if (mapper == null) {
                mapper = new ObjectMapper();
            }
            if (src == null) return newJsonStr;
            try {
                // An empty new string is diffed against an empty object, producing removals for
                // all of src.
                JsonNode tar = TextUtils.isEmpty(newJsonStr) ? mapper.createObjectNode() : mapper.readTree(newJsonStr);
                JsonNode val = jsonDiffNodes((JsonNode) src, tar);
                // An empty patch is reported as "" rather than "[]".
                return val == null || val.size() <= 0 ? "" : val.toString();

            } catch (JsonProcessingException e) {
                // 解析失败时返回空字符串
            }
        }

        // Reached when both inputs are missing or when newJsonStr fails to parse.
        return "";
    }

    /**
     * 比较两个JSON字符串差异（以JSON对象比较）
     *
     * @param srcStr 原Json字符串
     * @param tarStr 修改Json字符串
     * @return 对比差异节点，格式 {"op":"","path":"","value":""}
     **/
    public static String jsonDiffStrings(String srcStr, String tarStr) {
        // Mirrors jsonDiffToString for a string source: an empty source returns tarStr raw, and a
        // source that fails to parse gives "".
        if (!TextUtils.isEmpty(srcStr) || !TextUtils.isEmpty(tarStr)) {
            if (mapper == null) {
                mapper = new ObjectMapper();
            }
            try {
                if (!TextUtils.isEmpty(srcStr)) {
                    JsonNode src = mapper.readTree(srcStr);
                    return jsonDiffToString(src, tarStr);
                } else {
                    return tarStr;
                }
            } catch (JsonProcessingException e) {
                // 解析失败时返回空字符串
            }
        }

        return "";
    }

    /**
     * 文本列表差异判断
     *
     * @param oldStr old string
     * @param newStr new string
     * @return 差异
     **/
    public static List<DeltaBean> diffLines(List<String> oldStr, List<String> newStr) {
        // Returns null only when both lists are null or empty. One empty side produces a single
        // delta covering the whole other side.
        if ((oldStr != null && oldStr.size() != 0) || (newStr != null && newStr.size() != 0)) {
            List<DeltaBean> deltas = new ArrayList<>();
            if (oldStr == null || oldStr.size() == 0) {
                DeltaBean delInfo = new DeltaBean();
                delInfo.setT("i");
                delInfo.setI(0);
                // The value here is the whole new list, not a joined String.
                delInfo.setV(newStr);
                deltas.add(delInfo);
            } else if (newStr == null || newStr.size() == 0) {
                DeltaBean delInfo = new DeltaBean();
                delInfo.setT("d");
                delInfo.setI(0);
                // For line lists, c counts lines rather than characters.
                delInfo.setC(oldStr.size());
                deltas.add(delInfo);
            } else {
                // Line-level diff where each element is one line.
                Patch<String> patch = com.github.difflib.DiffUtils.diff(oldStr, newStr);
                if (patch != null && patch.getDeltas() != null && patch.getDeltas().size() > 0) {
                    for (AbstractDelta<String> delta : patch.getDeltas()) {
                        if (delta != null) {
                            DeltaBean delInfo = new DeltaBean();
                            delInfo.setT(delta.getType() == DeltaType.INSERT ? "i" : (delta.getType() == DeltaType.DELETE ? "d" : (delta.getType() == DeltaType.CHANGE ? "c" : "e")));
                            String orgStr = "";
                            String newEleStr = "";
                            if (delta.getSource() != null) {
                                delInfo.setI(delta.getSource().getPosition());
                                if (delta.getType() == DeltaType.DELETE || delta.getType() == DeltaType.CHANGE) {
                                    delInfo.setC(delta.getSource().getLines() != null ? delta.getSource().getLines().size() : 0);
                                    if (delta.getType() == DeltaType.CHANGE && delta.getSource().getLines() != null && delta.getSource().getLines().size() > 0) {
                                        // The removed lines of a change are joined with "\n" so
                                        // the block can be compared as text below.
                                        orgStr = String.join("\n", delta.getSource().getLines());
                                    }
                                }
                            }
                            if (delta.getTarget() != null && (delta.getType() == DeltaType.INSERT || delta.getType() == DeltaType.CHANGE)) {
                                // v first holds the target lines. It is replaced by character
                                // deltas only if the refinement below succeeds.
                                delInfo.setV(delta.getTarget().getLines());
                                if (delta.getType() == DeltaType.CHANGE && delta.getTarget().getLines() != null && delta.getTarget().getLines().size() > 0) {
                                    newEleStr = String.join("\n", delta.getTarget().getLines());
                                }
                            }
                            // Refinement is tried only for changes where both joined blocks are
                            // non-empty.
                            if (delInfo.getT().equals("c") && !TextUtils.isEmpty(orgStr) && !TextUtils.isEmpty(newEleStr)) {
                                // If one block contains the other, the containment deltas replace
                                // the line list.
                                List<DeltaBean> subDeltas = diffSubstring(orgStr, newEleStr); // 子集
                                if (subDeltas != null && subDeltas.size() > 0) {
                                    delInfo.setV(subDeltas);
                                } else if (orgStr.length() < 3000 && newEleStr.length() < 3000 && newEleStr.length() > 100) {
                                    // 字符级差异处理，仅在整体比较小的情况下进行
                                    subDeltas = diffText(orgStr, newEleStr);
                                    // Without containment, a full character diff is used only when
                                    // both blocks are under 3000 characters and the new block is
                                    // over 100.
                                    if (subDeltas != null && subDeltas.size() > 0) {
                                        // The character deltas are kept only when their serialised
                                        // form is shorter than the new block, e.g. a 150-character
                                        // block with a 60-character delta string is stored as
                                        // deltas.
                                        String delStr = deltasToString(subDeltas);
                                        // 对比两个内容差异大小，内容差异小选择替换，差异大更新插入
                                        if (newEleStr.length() > delStr.length()) {
                                            delInfo.setV(subDeltas);
                                        }
                                    }
                                }
                            }
                            // Indices of nested deltas are character offsets into the removed
                            // lines joined by "\n", which is how applyLineDeltas replays them.
                            deltas.add(delInfo);
                        }
                    }
                }
            }

            return deltas;
        }

        return null;
    }

    /**
     * 单边差异判断
     *
     * @param oldStr old string
     * @param newStr new string
     * @return 差异
     **/
    public static List<DeltaBean> diffOneSided(String oldStr, String newStr) {
        // Returns null when both strings are empty and an empty list when both are non-empty,
        // since neither branch then applies.
        if (!TextUtils.isEmpty(oldStr) || !TextUtils.isEmpty(newStr)) {
            List<DeltaBean> deltas = new ArrayList<>();
            if (TextUtils.isEmpty(oldStr)) {
                DeltaBean delInfo = new DeltaBean();
                delInfo.setT("i");
                delInfo.setI(0);
                delInfo.setV(newStr);
                deltas.add(delInfo);
            } else if (TextUtils.isEmpty(newStr)) {
                DeltaBean delInfo = new DeltaBean();
                delInfo.setT("d");
                delInfo.setI(0);
                // The delete spans the whole old string, so c equals its length.
                delInfo.setC(oldStr.length());
                deltas.add(delInfo);
            }


            return deltas;
        }


        return null;
    }

    /**
     * 包含文本判断(老文本被包含于新文本，或者新文本被包含于老文本中)
     *
     * @param oldStr old string
     * @param newStr new string
     * @return 差异
     **/
    public static List<DeltaBean> diffSubstring(String oldStr, String newStr) {
        // One empty side defers to diffOneSided. Equal strings, strings of equal length and
        // strings where neither contains the other all give an empty list.
        if (!TextUtils.isEmpty(oldStr) || !TextUtils.isEmpty(newStr)) {
            List<DeltaBean> deltas = new ArrayList<>();
            if (TextUtils.isEmpty(oldStr) || TextUtils.isEmpty(newStr)) {
                deltas = diffOneSided(oldStr, newStr);
            } else if (!oldStr.equals(newStr)) {
                if (oldStr.length() > newStr.length()) {
                    // 包含判断
                    int index = oldStr.indexOf(newStr);
                    if (index > -1) {
                        if (index > 0) {
                            DeltaBean delInfo = new DeltaBean();
                            delInfo.setT("d");
                            delInfo.setI(0);
                            // The deleted prefix is everything before the match, so its length
                            // equals index.
                            delInfo.setC(index);
                            deltas.add(delInfo);
                        }
                        // 计算剩余长度，判断是否大于0，
                        if ((index + newStr.length()) < oldStr.length()) {
                            DeltaBean delInfo = new DeltaBean();
                            delInfo.setT("d");
                            delInfo.setI(index + newStr.length());
                            // Counts the characters after the match up to the end of oldStr.
                            delInfo.setC(oldStr.length() - index - newStr.length());
                            deltas.add(delInfo);
                        }
                    }
                } else if (oldStr.length() < newStr.length()) {
                    // 包含判断
                    int index = newStr.indexOf(oldStr);
                    if (index > -1) {
                        if (index > 0) {
                            DeltaBean delInfo = new DeltaBean();
                            delInfo.setT("i");
                            delInfo.setI(0);
                            // Inserts the part of newStr that comes before the contained old text.
                            delInfo.setV(newStr.substring(0, index));
                            deltas.add(delInfo);
                        }
                        // 计算剩余长度，判断是否大于0，
                        if ((index + oldStr.length()) < newStr.length()) {
                            DeltaBean delInfo = new DeltaBean();
                            delInfo.setT("i");
                            // The suffix index is its position in newStr. For old "bc" and new
                            // "abcd" it is 3; after the first insert the offset is 1, so idx
                            // becomes 4, past the end, and applyTextDeltas appends "d".
                            delInfo.setI(index + oldStr.length());
                            delInfo.setV(newStr.substring(index + oldStr.length()));
                            deltas.add(delInfo);
                        }
                    }
                }
            }

            return deltas;
        }

        // Reached only when both strings are empty.
        return null;
    }

    /**
     * 使用差异更新文本
     *
     * @param oldStr old string
     * @param deltas delta data list
     * @return 结果
     **/
    public static String applyTextDeltas(String oldStr, List<DeltaBean> deltas) {
        // A null or empty oldStr starts from an empty buffer. Each delta's type must be non-null,
        // because getT() is dereferenced directly.
        StringBuilder newEl = new StringBuilder();
        newEl.append(TextUtils.isEmpty(oldStr) ? "" : oldStr);
        if (deltas != null && deltas.size() != 0) {
            int offset = 0;
            for (DeltaBean delta : deltas) {
                if (delta != null && delta.getI() != null) {
                    // idx is computed once before both the delete and the insert step, so a change
                    // replaces text in place. E.g. "cat" with change at 1, c = 1, v = "u" deletes
                    // to "ct" and then inserts at 1 to give "cut".
                    int idx = delta.getI() + offset;
                    if (delta.getT().equals("d") || delta.getT().equals("c")) {
                        // When idx is at or past the end, nothing is deleted, yet the offset below
                        // still drops by the full count.
                        if (newEl.length() > idx) {
                            newEl = new StringBuilder()
                                    .append(newEl.substring(0, idx))
                                    .append(newEl.length() > idx + (delta.getC() != null ? delta.getC() : 0) ? newEl.substring(idx + (delta.getC() != null ? delta.getC() : 0)) : "");// 删除
                        }

                        offset -= delta.getC() != null ? delta.getC() : 0;
                    }

                    // The value is inserted through its toString form, so a String value is
                    // inserted as is.
                    if (delta.getT().equals("c") || delta.getT().equals("i")) {
                        if (newEl.length() > idx) {
                            newEl = new StringBuilder()
                                    .append(newEl.substring(0, idx))
                                    .append(delta.getV() != null && !TextUtils.isEmpty(delta.getV().toString()) ? delta.getV().toString() : "")
                                    .append(newEl.substring(idx)); // 添加
                        } else {
                            // An index at or beyond the end appends instead, which is what lets
                            // suffix inserts from diffSubstring land correctly.
                            newEl.append(delta.getV() != null && !TextUtils.isEmpty(delta.getV().toString()) ? delta.getV().toString() : "");
                        }

                        // The offset grows by the inserted length, so later indices are shifted to
                        // match.
                        offset += delta.getV() != null && !TextUtils.isEmpty(delta.getV().toString()) ? delta.getV().toString().length() : 0;
                    }
                }
            }
        }

        return newEl.toString();
    }

    /**
     * JSON节点合并（使用JsonPatch）
     *
     * @param src 原节点
     * @param tar 新节点
     * @return 结果
     **/
    public static JsonNode mergeJsonNodes(JsonNode src, JsonNode tar) {
        if (src != null || tar != null) {
            if (src == null) return tar;
            if (tar == null) return src;
            // zjsonpatch takes the patch first and the document second, so tar must be a JSON
            // Patch array and src the document it is applied to. Application errors are not caught
            // here.
            return JsonPatch.apply(tar, src);
        }

        // Both null gives null. If only one side is present, that side is returned unchanged.
        return null;
    }

    /**
     * JSON字符串合并
     *
     * @param src 原节点
     * @param tar diff Json String.
     * @return merged json
     **/
    public static JsonNode mergeJsonWithText(JsonNode src, String tar) {
        if (src != null || !TextUtils.isEmpty(tar)) {
            if (mapper == null) {
                mapper = new ObjectMapper();
            }
            try {
                // tar is parsed as the patch; an empty tar leaves src unchanged through
                // mergeJsonNodes.
                JsonNode tarJson = !TextUtils.isEmpty(tar) ? mapper.readTree(tar) : null;
                return mergeJsonNodes(src, tarJson);
            } catch (JsonProcessingException e) {
                // 解析失败时返回null
            }
        }

        // Reached when both inputs are missing or when the patch text fails to parse.
        return null;
    }

    /**
     * JSON字符串合并
     *
     * @param src 原节点
     * @param tar diff Json String.
     * @return merged json
     **/
    public static JsonNode mergeJsonStrings(String src, String tar) {
        if (!TextUtils.isEmpty(src) || !TextUtils.isEmpty(tar)) {
            if (mapper == null) {
                mapper = new ObjectMapper();
            }
            try {
                // An empty src yields a null document, so mergeJsonWithText returns the parsed
                // patch itself. Parse failure of src gives null.
                JsonNode srcJson = !TextUtils.isEmpty(src) ? mapper.readTree(src) : null;
                return mergeJsonWithText(srcJson, tar);
            } catch (JsonProcessingException e) {
                // 解析失败时返回null
            }
        }

        return null;
    }

    /**
     * 使用差异更新文本列表
     *
     * @param oldStr old string list
     * @param deltas delta data list
     * @return 结果
     **/
    public static String applyLineDeltas(List<String> oldStr, List<DeltaBean> deltas) {
        String newEl = "";
        if (deltas != null && deltas.size() != 0) {
            // Works on a new list, so the caller's list is not modified.
            List<String> result = oldStr != null && oldStr.size() > 0 ? new ArrayList<>(oldStr) : new ArrayList<>();
            int offset = 0;
            for (DeltaBean delta : deltas) {
                if (delta != null && delta.getI() != null) {
                    int idx = delta.getI() + offset;
                    String orgStr = "";
                    // Removes up to c lines at idx and collects them, joined with "\n", into
                    // orgStr for a possible nested character patch. Removal stops silently when
                    // the list runs short, but the offset still drops by the full count.
                    if ((delta.getT().equals("d") || delta.getT().equals("c")) && delta.getC() != null) {
                        for (int i = 0; i < delta.getC(); i++) {
                            if (result.size() > idx) {
                                orgStr += result.remove(idx) + (i < delta.getC() - 1 ? "\n" : "");// 删除
                            }
                        }

                        offset -= delta.getC();
                    }

                    // v must be a List, so a String value such as diffText produces throws
                    // ClassCastException. An empty list inserts nothing.
                    if ((delta.getT().equals("c") || delta.getT().equals("i")) && delta.getV() != null) {
                        List<?> appendLines = (List<?>) delta.getV();
                        if (appendLines != null && appendLines.size() > 0) {
                            List<String> appendStrs;
                            // The element type is decided by the first element alone.
                            if (appendLines.get(0) instanceof DeltaBean) {
                                // 若为修改，变动部分的数据类型为DeltaBean，需先应用到原文本上
                                orgStr = applyTextDeltas(orgStr, (List<DeltaBean>) appendLines);
                                // An empty rebuilt block inserts nothing and leaves the offset as
                                // it is.
                                if (TextUtils.isEmpty(orgStr)) continue;
                                // Splits on CRLF, LF or CR; the -1 limit keeps trailing empty
                                // lines, so "a\n" yields two lines.
                                appendStrs = Arrays.asList(orgStr.split("\r\n|\n|\r", -1));
                                if (appendStrs != null && appendStrs.size() > 0) {
                                    if (result.size() > idx) {
                                        result.addAll(idx, appendStrs);
                                    } else {
                                        result.addAll(appendStrs);
                                    }
                                    offset += appendStrs.size();
                                }
                            } else {
                                // Plain new lines are inserted at idx, or appended when idx is
                                // past the end. E.g. ["a","b","c"] with change at 1, c = 1, v =
                                // ["B"] gives ["a","B","c"].
                                appendStrs = (List<String>) appendLines;
                                if (result.size() > idx) {
                                    result.addAll(idx, appendStrs);
                                } else {
                                    result.addAll(appendStrs);
                                }

                                offset += appendStrs.size();
                            }
                        }
                    }
                }
            }
            // An empty result gives "".
            newEl = result.size() > 0 ? String.join("\n", result) : newEl;
        } else if (oldStr != null && oldStr.size() > 0) {
            // With no deltas, the old lines are simply joined with "\n".
            newEl = String.join("\n", oldStr);
        }

        return newEl;
    }

    /**
     * 差异集序列化为字符串
     *
     * @param deltas 差异集
     * @return 以[]包裹、逗号分隔的差异字符串
     **/
    public static String deltasToString(List<DeltaBean> deltas) {
        // Each delta is rendered through DeltaBean.toString, so elements must be non-null. A null
        // or empty list gives "" rather than "[]".
        if (deltas != null && deltas.size() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            int length = deltas.size();
            for (int i = 0; i < length; i++) {
                sb.append(deltas.get(i).toString());
                sb.append(i < length - 1 ? "," : "");
            }

            return sb.append("]").toString();
        }

        return "";
    }

}
