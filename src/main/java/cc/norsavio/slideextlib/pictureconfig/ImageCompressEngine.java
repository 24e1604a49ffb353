/*
 * Compresses images chosen in the picker with Luban into a fixed folder under the app's files
 * directory, then reports each result through the picker's key-value callback. onStartCompress
 * takes the folder from the static cacheDir, which is set from the first context it sees. It
 * creates the folder if needed and launches one Luban job over all source URIs.
 */
package cc.norsavio.slideextlib.pictureconfig;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageCompressEngine implements CompressFileEngine {

    public static String cacheDir;

    @Override
    public void onStartCompress(
            Context docContext,
            ArrayList<Uri> source,
            OnKeyValueResultCallbackListener call
    ) {
        if (TextUtils.isEmpty(cacheDir)) cacheDir = docContext.getFilesDir().getPath();
        String categoryDir = cacheDir + "/assets/norsavio/images/compress/";
        if (!FileUtils.isDirectory(categoryDir))
            FileUtils.createParentDir(categoryDir);
        // ignoreBy(0) removes Luban's size threshold, so small files are compressed too. Each
        // output is named by KeyUtils from "SLIDE" and ".WEBP", without regard to the input name.
        Luban.with(docContext)
                .load(source)
                .setTargetDir(categoryDir)
                .ignoreBy(0)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        return KeyUtils.buildFileNameWithExtension(
                                "SLIDE",
                                ".WEBP"
                        );
                    }
                })
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning true means the file is compressed. A local image path always
                        // passes; otherwise only GIF URLs are excluded, so remote non-GIF images
                        // are compressed as well.
                        if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                            return true;
                        }
                        return !PictureMimeType.isUrlHasGif(path);
                    }
                })
                .setCompressListener(
                        new OnNewCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(String source, File compressFile) {
                                // The key is the source string and the value is the compressed
                                // file's absolute path.
                                if (call != null) {
                                    call.onCallback(source, compressFile.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onError(String source, Throwable e) {
                                if (call != null) {
                                    // On failure the value is null. The null check on call lets
                                    // compression run with no listener.
                                    call.onCallback(source, null);
                                }
                            }
                        }
                ).launch();
    }
}
