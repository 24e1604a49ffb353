/*
 * Compresses the images the picture selector passes in, using Luban, and reports each result
 * through the selector's key-value callback. Output goes to a compress folder under cachePath,
 * which is filled with the app's files directory when empty. Each output file gets a newly
 * generated name ending in .WEBP. A failed image is reported with a null path for its source.
 */
package cc.norsavio.sheetextlib.engine;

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
    /**
     * Static and shared. Once it is set, either by a caller or by the first onStartCompress call,
     * every later call uses that value.
     */
    public static String cachePath;

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getFilesDir().getPath();
        }
        // With the default, files go to <filesDir>/assets/norsavio/images/compress/.
        String outPath = cachePath + "/assets/norsavio/images/compress/";
        if (!FileUtils.isDirectory(outPath)) {
            FileUtils.createParentDir(outPath);
        }
        // ignoreBy(0) sets Luban's size threshold to zero, so no image is skipped for being small.
        // Only the filter below decides which images are compressed.
        Luban.with(context).load(source).setTargetDir(outPath).ignoreBy(0)
                .setRenameListener(new OnRenameListener() { // 重命名
                    @Override
                    public String rename(String filePath) {
                        // The incoming path is not used. The name comes from KeyUtils with a SHEET
                        // prefix and a .WEBP extension.
                        return KeyUtils.buildFileNameWithExtension("SHEET", ".WEBP");
                    }
                }).filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // && binds tighter than ||, so this reads (isUrlHasImage && !isHasHttp) || !isUrlHasGif. Any path for
                        // which isUrlHasGif is false is compressed, whatever the other two return.
                        return PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path) || !PictureMimeType.isUrlHasGif(path);
                    }
                })
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String source, File compressFile) {
                        if (null != call) {
                            // The selector gets the source key paired with the absolute path of
                            // the compressed file.
                            call.onCallback(source, compressFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        if (null != call) {
                            // A null value tells the callback that this source has no compressed
                            // file.
                            call.onCallback(source, null);
                        }
                    }
                }).launch();
    }
}
