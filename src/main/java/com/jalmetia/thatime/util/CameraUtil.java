/*
 * Static helpers that start the gallery picker, the camera and the system crop screen for a
 * result, and that name and save JPEG files. Results arrive in the caller's onActivityResult under
 * the requestCode given. The context passed in must be an Activity, because it is cast before
 * starting.
 */
package com.jalmetia.thatime.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相册、拍照、裁剪
 */
public class CameraUtil {

    public static String getPhotoFileName() {
        // The name uses the current time to the second, in the form "yyyyMMdd_HHmmss" followed by
        // ".jpg", so two calls within the same second give the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
    }

    public static void saveBitmap(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the most JPEG detail and gives the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // The failure is only printed, so the caller gets no signal that the file was not
            // written.
            e.printStackTrace();
        }
    }

    /**
     * 从相册选择
     */
    public static void startPick(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 拍照，照片写入file
     */
    public static void startCamera(Context context, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the photo to this file instead of returning it
        // in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 系统裁剪，裁剪后的图片在返回的"data"中
     */
    public static void startPhotoZoom(Context context, Uri uri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        // The aspect values fix the crop box ratio and the output values fix the result size; for
        // example 1, 1, 300, 300 gives a square of 300 by 300 pixels.
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
