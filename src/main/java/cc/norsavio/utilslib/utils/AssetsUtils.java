/*
 * Reads a text file or a bitmap from the app's assets through the given context, returning null
 * when the asset cannot be opened or read.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

    /**
     * 读取asset中的txt文本
     *
     * @param context  上下文
     * @param filePath 文件名称
     */
    public static String readAssetText(Context context, String filePath) {
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(filePath));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String result = "";
            // readLine drops line terminators and nothing re-adds them, so an asset holding "a\nb"
            // comes back as "ab".
            while ((line = bufReader.readLine()) != null)
                result += line;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取asset中的图片
     *
     * @param context  上下文
     * @param filePath 文件名称
     */
    public static Bitmap readAssetBitmap(Context context, String filePath) {
        try (InputStream inputStream = context.getResources().getAssets().open(filePath)) {
            // decodeStream returns null when the data is not a decodable image, so null covers
            // both that case and an open failure.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            return null;
        }
    }
}
