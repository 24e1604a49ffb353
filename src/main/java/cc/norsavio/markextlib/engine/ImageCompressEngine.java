/*
 * Compresses the images the picture selector hands over using Luban, writing each result as a
 * freshly named file under the app's files area. It reports one callback per source, pairing the
 * source with its output path on success or with null on failure. The output root comes from the
 * static cacheDir, which is filled from the context the first time it is empty.
 */
package cc.norsavio.markextlib.engine;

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

/**
 * @description: 压缩引擎实现
 */
public class ImageCompressEngine implements CompressFileEngine {

    /**
     * This can be set before compression starts to choose the output root. When it is null or
     * empty, onStartCompress fills it with the app files directory, and that value then stays for
     * the process.
     */
    public static String cacheDir;

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = context.getFilesDir().getPath();
        }
        String outputPath = cacheDir + "/assets/norsavio/images/compress/";
        if (!FileUtils.isDirectory(outputPath)) {
            FileUtils.createParentDir(outputPath);
        }
        // ignoreBy(0) sets a zero size threshold, so no file is skipped for being small.
        Luban.with(context)
                .load(source)
                .setTargetDir(outputPath)
                .ignoreBy(0)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // The incoming path is ignored. Every output gets a newly generated name
                        // with a .WEBP extension, so two sources never overwrite each other
                        // through a shared name.
                        return KeyUtils.buildFileNameWithExtension("MARK", ".WEBP");
                    }
                })
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // A path passes when it is reported as an image and not as http. Any other
                        // path passes unless it is reported as a GIF, so GIFs that fail the first
                        // test are left uncompressed.
                        if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                            return true;
                        } else {
                            return !PictureMimeType.isUrlHasGif(path);
                        }
                    }
                })
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String source, File compressFile) {
                        if (call != null) {
                            call.onCallback(source, compressFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        if (call != null) {
                            // A null path tells the caller that this particular source failed,
                            // while other sources still report their own results.
                            call.onCallback(source, null);
                        }
                    }
                }).launch();
    }

}
