/*
 * Decodes an image file at reduced size in two passes. The first pass reads only the bounds. The
 * second decodes the file with the largest power-of-two sample size that keeps both sides at least
 * the requested size.
 */
package com.talrarex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        //先只读取图片的宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        //取最大的2的幂，使图片仍不小于要求的尺寸
        int inSampleSize = 1;
        // For example, a 4000x2200 file asked for at 1280x720 gives 2: 2000x1100 passes, but
        // 1000x550 fails. When the bounds pass fails, outWidth and outHeight are -1, so the loop
        // never runs.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
