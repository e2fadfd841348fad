/*
 * Reads a URL's bytes on the calling thread, decodes them to a Bitmap, then writes that Bitmap
 * into the given file as PNG and returns it.
 */
package com.zenrozo.cytd.merrilymerrily.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FileSizeUtil {
    /**
     * 下载网络图片并保存为本地 PNG 文件；在子线程调用，任何错误都只记录并返回 null
     */
    public static Bitmap getNetBitmap(String url, File file, Context context) {
        try {
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so 100 only fills the quality argument; a null bitmap from
            // undecodable bytes throws here and ends in the catch.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
