/*
 * Compresses the picked images with Luban into a compress folder under cacheDir and reports each
 * result back to the picture selector. On success the listener receives the source key and the
 * absolute path of the new file; on error it receives the source key with a null path. ignoreBy(0)
 * sets no minimum size, so every image that passes the filter is compressed. Each output is
 * renamed through KeyUtils.
 */
package cc.norsavio.kdoclib.engine;

import android.annotation.SuppressLint;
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
     * Public and static, so a caller can set it before the first call to choose the output root.
     * If it is empty, the first call fills it from the app files dir, and later calls reuse that
     * value even when given a different context.
     */
    public static String cacheDir;

    @SuppressLint("SdCardPath")
    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        if(TextUtils.isEmpty(cacheDir)){
            cacheDir  = context.getFilesDir().getPath();
        }
        String cachePath = cacheDir + "/assets/example/images/compress/";
        if(!FileUtils.isDirectory(cachePath)){
            FileUtils.createParentDir(cachePath);
        }
        Luban.with(context).load(source).setTargetDir(cachePath).ignoreBy(0)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // The output name ignores filePath. It always comes from
                        // KeyUtils.buildFileNameWithExtension with a KDOC prefix and a .JPEG suffix.
                        return KeyUtils.buildFileNameWithExtension("KDOC", ".JPEG");
                    }
                })
                .filter(new CompressionPredicate() {
                    // For example, an http .jpg path passes through the second clause, while an
                    // http .gif fails both clauses and is left uncompressed.
                    @Override
                    public boolean apply(String path) {
                        // && binds tighter than ||, so this reads (isUrlHasImage && !isHasHttp) || !isUrlHasGif.
                        return PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path) || !PictureMimeType.isUrlHasGif(path);
                    }
                })
                .setCompressListener(new OnNewCompressListener() {
                    // Nothing happens at start; results reach the caller only through onSuccess
                    // and onError.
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
                            call.onCallback(source, null);
                        }
                    }
                }).launch();
    }
}
