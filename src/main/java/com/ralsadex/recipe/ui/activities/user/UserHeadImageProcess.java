/*
 * Helpers for profile images: reading a bitmap from a picker or camera result, from the image
 * loader's memory cache or from a file, and writing a bitmap as a 288x288 JPEG. generateImage
 * either takes the bitmap carried under the "data" extra or resolves the content URI to a file
 * path and calls compressPhoto. compressPhoto picks a downsampling factor from the kilobyte count
 * returned by checkPhotoSize. All methods are static and keep no shared state.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.utils.MemoryCacheUtils;
import com.ralsadex.framework.log.NLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class UserHeadImageProcess {

    public static final String TAG = "UserHeadImageProcess";

    // 此处设定图标的大小
    public static final float CROP_IMAGE_WIDTH = 288;
    public static final float CROP_IMAGE_HEIGHT = 288;

    /**
     * 将Bitmap保存为JPEG文件
     */
    public static boolean saveImage(Bitmap map, String pathName) {
        FileOutputStream fos = null;
        boolean ret = false;
        NLog.v(TAG, "saveImage %s", pathName);
        File file = new File(pathName);

        // An existing file is deleted first; a failed delete is only logged, and writing still
        // goes ahead.
        if (file.exists()) {
            boolean isSuccess = file.delete();

            if (!isSuccess) {
                NLog.i(TAG,"delete fail");
            }
        }

        try {
            fos = new FileOutputStream(file);
            Matrix matrix = new Matrix();

            int width = map.getWidth();
            int height = map.getHeight();

            // Width and height are scaled separately, so a 576x432 source gets factors 0.5 and
            // about 0.667 and always comes out 288x288, stretching if the aspect ratio differs.
            float widthScale = CROP_IMAGE_WIDTH / width;
            float heightScale = CROP_IMAGE_HEIGHT / height;
            matrix.postScale(widthScale, heightScale);
            Bitmap bitmap = Bitmap.createBitmap(map, 0, 0, width, height, matrix, true);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            // createBitmap may return the source itself, so only a new copy is recycled and the
            // caller's bitmap stays usable.
            if (bitmap != map) {
                bitmap.recycle();
            }

            ret = true;

        } catch (Exception e) {
            NLog.printStackTrace(e);
        } finally {
            // A failure while closing the stream turns an otherwise successful save into a false
            // result.
            try {
                if (fos != null) {
                    fos.close();
                }

            } catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    public static Bitmap getBitmapFromCache(String imageUrl) {
        List<String> memCacheKeyNameList = MemoryCacheUtils.findCacheKeysForImageUri(
                imageUrl, ImageLoader.getInstance().getMemoryCache());

        Bitmap bitmap = null;
        // Several cache keys can match one URI (one per cached size); the bitmap under the first
        // key is returned, and null is returned when nothing matches.
        if (memCacheKeyNameList != null && memCacheKeyNameList.size() > 0) {
            NLog.d(TAG, "memCache size ============>%d ", memCacheKeyNameList.size());
            for (String keyName : memCacheKeyNameList) {
                NLog.d(TAG, "memCache each ============>%s ", keyName);
            }
            bitmap = ImageLoader.getInstance().getMemoryCache().get(memCacheKeyNameList.get(0));

        }

        return bitmap;

    }

    public static Bitmap getLoacalBitmap(String url) {

        // Returns null when the file cannot be opened, or when BitmapFactory cannot decode its
        // contents.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            NLog.printStackTrace(e);
        }

        return bitmap;
    }

    public static Bitmap generateImage(Context context, Intent data) {

        Bitmap bitmap;
        Uri uri = data.getData();
        // Without a URI the bitmap is taken from the "data" extra; with neither a URI nor extras
        // the result is null.
        if (uri == null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                bitmap = (Bitmap) bundle.get("data");
            } else {
                NLog.d(TAG,"get Bitmap bundle is null!");
                return null;
            }
        } else {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            String photoPath = null;
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Reads the file path from the MediaStore DATA column, keeping the last row's
                    // value; if the column is missing, photoPath stays null and is passed on to
                    // compressPhoto as is.
                    while (columnIndex >= 0 && cursor.moveToNext()) {
                        photoPath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }

            bitmap = compressPhoto(photoPath);
        }

        return bitmap;
    }

    /**
     * 生成指定值的size大小的照片
     *
     * @param photoPath 文件路径
     * @return Bitmap
     */
    public static synchronized Bitmap compressPhoto(String photoPath) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        long size = checkPhotoSize(photoPath);
        NLog.v(TAG,"size is %d",size);
        // The size is in 1 KB reads, so a 300 KB file decodes at a quarter of the pixels per side
        // with factor 3 (treated by the decoder as a power of two), and files under 128 KB decode
        // at full size.
        if (size >= 1024) {
            opts.inSampleSize = 4;
        } else if (size >= 256) {
            opts.inSampleSize = 3;
        } else if (size >= 128) {
            opts.inSampleSize = 2;
        } else {
            opts.inSampleSize = 1;
        }

        return BitmapFactory.decodeFile(photoPath, opts);

    }

    /**
     * 判断文件大小
     *
     * @return 文件大小
     */
    public static long checkPhotoSize(String photoPath) {
        InputStream fis = null;
        // Counts read calls that return data through a 1024-byte buffer, which gives roughly the
        // file size in kilobytes, rounded up; if the file cannot be opened the result is 0.
        int count = 0;
        try {
            fis = new FileInputStream(photoPath);
            byte[] buffer = new byte[1024];
            while ((fis.read(buffer)) > 0) {
                count += 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
