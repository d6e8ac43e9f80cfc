package com.caldalin.caldalin.utils;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the average of the pixels within radius of it, first along rows,
 * then along columns. Edge pixels are repeated past the border.
 */
public class FastBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1)
            return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, temp, w, h, radius, 1, w);   // rows
        blurLines(temp, pixels, h, w, radius, w, 1);   // columns
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Blurs `lines` lines of `len` pixels; pixels of a line are `step` apart, lines `lineStep` apart.
    private static void blurLines(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int n = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            for (int k = -radius; k <= radius; k++)
                add(sum, in[base + clamp(k, len) * step], 1);
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                add(sum, in[base + clamp(i - radius, len) * step], -1);
                add(sum, in[base + clamp(i + radius + 1, len) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++)
            sum[c] += sign * (pixel >>> (24 - 8 * c) & 0xff);
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }
}
