/*
 * Saves a note as a JSON file under the app's wl directory, named by its file URL, after swapping
 * local image paths in its HTML for remote image URLs; the JSON also carries the contents id, sync
 * id, see flag and update time.
 */
package org.privevio.lib.utils;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;

import java.util.List;

import org.privevio.lib.base.BaseApplication;
import org.privevio.lib.bean.WlBean;
import org.privevio.lib.dao.Note;
import org.privevio.lib.dao.NoteImages;

public class WlUtils {

    public static final String wlPath = BaseApplication.AppPath + "/wl/";
    public static final String wlCopyPath = BaseApplication.AppPath + "/wl/copy/";

    public static void write(Note note){
        if (note != null && note.getFiles() != null) {
            // Any exception, such as one from a null image list or null HTML, is swallowed and the
            // method simply returns.
            try {
                String path = wlPath + note.getFiles().getFileUrl();
                String html = note.getHtml();
                List<NoteImages> imgs = note.getNoteImages();
                int size = imgs.size();
                for (int i = 0; i < size; i++) {
                    if (imgs.get(i).getLocalImage() != null) {
                        // Replaces every occurrence of the local path; a key "k1" becomes the base
                        // URL plus "k1?imageView/2/w/750".
                        html = html.replace(imgs.get(i).getLocalImage().getImgUrl(), (UserContants.qiniuTokenBean != null ? UserContants.qiniuTokenBean.getData().getImg().getUrl() : "http://v1.img.notes.example/") + imgs.get(i).getKey() + "?" + "imageView/2/w/750");
                    }
                }
                WlBean wlBean = new WlBean();
                wlBean.setHtml(html);
                wlBean.setContentsId(note.getContentsId());
                wlBean.setId(note.getSyncId());
                wlBean.setSee(note.getSee());
                wlBean.setUpdateTime(note.getUpdateTime());
                String content = new Gson().toJson(wlBean);
                FileUtils.writeFile(path, content, false);
            } catch (Exception e) {
            }
        }
    }
    
}
