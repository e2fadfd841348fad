/*
 * Gets one image from either the camera app or the gallery picker, can cut it to a centred square,
 * writes it as a JPEG into the directory the subclass names, and reports the file path through
 * resultPhotoPath. A caller first invokes startCamera or startAlbum, which store the crop setting
 * in the shared crop field. The system later calls onActivityResult with the matching request
 * code, and that method reads the same field. Subclasses supply the directory and the result
 * handler, and may override getCrop to change the default.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照或相册选图的基类：取得图片（可裁剪为正方形）后保存到 getCameraAbsolutePath()，
 * 再把文件路径交给 resultPhotoPath。
 */
public abstract class PictureActivity extends Activity {
    /**
     * Request codes; onActivityResult ignores results that carry any other code.
     */
    private static final int CAMERA = 101, ALBUM = 102;
    private Crop crop;

    /** 裁剪配置 */
    public static class Crop {
        private boolean crop;

        public Crop setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public boolean isCrop() {
            return crop;
        }
    }

    /** 图片保存目录（不带结尾的 /） */
    protected abstract String getCameraAbsolutePath();

    /**
     * Default used when a start method receives null; a fresh Crop has crop false, so no square
     * cut is made.
     */
    protected Crop getCrop() {
        return new Crop();
    }

    protected abstract void resultPhotoPath(ImageView imageView, String photoPath);

    /** 拍照；参数为裁剪配置，null 时用 getCrop() */
    public void startCamera(Crop crop) {
        this.crop = crop != null ? crop : getCrop();
        // On Android 6.0 and later without camera permission, this only asks for the permission
        // and returns; this call does not start the capture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
            return;
        }
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
    }

    /** 相册选图；参数为裁剪配置，null 时用 getCrop() */
    public void startAlbum(Crop crop) {
        this.crop = crop != null ? crop : getCrop();
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || (requestCode != CAMERA && requestCode != ALBUM)) return;
        try {
            Bitmap bitmap;
            if (requestCode == CAMERA) {
                // The camera app's result carries a small bitmap under the "data" extra rather
                // than a file.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                // 先量尺寸，大图按比例缩小到约 1024 像素再解码
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(data.getData());
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                options.inJustDecodeBounds = false;
                // Example: a 4000x3000 image gives 4000/1024 = 3; an 800x600 image gives 0, which
                // is raised to 1, so it is decoded at full size.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
                in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            }
            if (crop != null && crop.isCrop()) {
                // Centred square cut: 1024x768 gives size 768, an x offset of (1024-768)/2 = 128
                // and a y offset of 0.
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            }
            File dir = new File(getCameraAbsolutePath());
            dir.mkdirs();
            // The file name carries the current time, to the second, in a fixed US-locale format.
            File file = new File(dir, "camera_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The ImageView argument is null here; only the path is passed.
            resultPhotoPath(null, file.getAbsolutePath());
        } catch (Exception e) {
            // Any failure (missing stream, decode or write) is only printed, and resultPhotoPath
            // is not called.
            e.printStackTrace();
        }
    }
}
