/*
 * File and image helpers built around an OCR working folder and debug paths on external storage.
 * The paths are static strings computed once when the class loads, so debugLogFile keeps the same
 * load-time millisecond name for the whole process. createOcrDirectory makes the OCR folder and
 * clearOcrDirectory deletes it on a background task. addWatermark and saveBitmap both write JPEG
 * at quality 75.
 */
package com.evvodex.ttdealersdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;

import com.microblink.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageStorage {

    public static String ocrDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.OCR";
    public static String debugDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Debug/";
    public static String debugLogFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Debug/"+System.currentTimeMillis()+".txt";

    public static void createOcrDirectory(){
        File file = new File(ocrDirectory);
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * Runs on an AsyncTask, so it returns before deletion finishes, and a createOcrDirectory call
     * made right after can run before the delete. Deletes files one level inside subfolders;
     * deeper subfolders remain non-empty, and File.delete silently fails on them. The folder
     * itself is removed, so createOcrDirectory is needed again before writing.
     */
    public static void clearOcrDirectory() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                File dir = new File(ImageStorage.ocrDirectory);
                if (dir.isDirectory())
                {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        File file= new File(dir, children[i]);
                        if (file.isDirectory()){
                            String[] files = file.list();
                            for (int j = 0; j < files.length; j++)
                            {
                                new File(file, files[j]).delete();
                            }
                        }
                        file.delete();
                    }
                    dir.delete();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sizes the buffer from file.length() and fills it with one read. A missing file or an I/O
     * error returns null.
     */
    public static byte[] readFileBytes(String filePath) {
        File file = new File(filePath);
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream buf;
        try {

            buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            return bytes;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stretches the photo to 600×400 whatever its aspect ratio, scales the watermark asset to the
     * same size and draws it on top. With equal sizes the centring offsets work out to 0, 0.
     * Returns JPEG bytes, or null if the asset can't be read. Photo bytes that don't decode give a
     * null bitmap, and the resulting NullPointerException is not caught here.
     */
    public static byte[] addWatermark(Activity activity, byte[] photoBytes) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            InputStream in = activity.getResources().getAssets().open("watermark.png");
            final Bitmap watermark = BitmapFactory.decodeStream(in);
            in.close();

            Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            Bitmap resizedPhoto = Bitmap.createScaledBitmap(photo, 600, 400, true);

            Bitmap resizedWatermark = Bitmap.createScaledBitmap(watermark, resizedPhoto.getWidth(), resizedPhoto.getHeight(), true);
            // getConfig can return null, so ARGB_8888 is used as a fallback.
            final Bitmap photoWithWatermark = Bitmap.createBitmap(resizedPhoto.getWidth(), resizedPhoto.getHeight(), resizedPhoto.getConfig() != null ? resizedPhoto.getConfig() : Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(photoWithWatermark);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(resizedPhoto, 0f, 0f, paint);
            canvas.drawBitmap(resizedWatermark, resizedPhoto.getWidth() / 2 - resizedWatermark.getWidth() / 2, resizedPhoto.getHeight() / 2 - resizedWatermark.getHeight() / 2, paint);

            photoWithWatermark.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            byte[] byteArray = stream.toByteArray();

            stream.flush();

            resizedWatermark.recycle();
            resizedPhoto.recycle();
            photoWithWatermark.recycle();
            return byteArray;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When compress fails, the stream is closed and set to null so the finally block doesn't close
     * it again, and the partial file is deleted. A path that can't be opened is logged, and
     * nothing is thrown to the caller.
     */
    public static void saveBitmap(String path, Bitmap photo) {
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(path);

            // Use the compress method on the BitMap object to write image to the OutputStream
            if (!photo.compress(Bitmap.CompressFormat.JPEG, 75, fos)) {
                Log.e("Debug", "Failed to compress bitmap!");
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                fos = null;
                new File(path).delete();
            }
        } catch (FileNotFoundException e) {
            Log.e("Debug", e, "Failed to save image");
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
