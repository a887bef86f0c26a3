// Stand-in for the blur library's BitmapProcessor (com.bitmap.effects is not served). process()
// blurs a bitmap (a box blur over a quarter-size copy) and keeps it;
// a(activity, view) then lays the kept image, or a blur of the activity's drawing if none was
// processed, under the filter colour as the view's background.
package com.bitmap.effects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BitmapProcessor {
    private static final BitmapProcessor INSTANCE = new BitmapProcessor();
    private static final int RADIUS = 4;

    private Bitmap processed;
    private int alpha;
    private int filterColor;

    public static BitmapProcessor getInstance() {
        return INSTANCE;
    }

    public void process(Bitmap bitmap, Activity activity, ProcessCallback callback) {
        processed = blur(bitmap);
        activity.runOnUiThread(callback::onProcessed);
    }

    /** Alpha (0 to 255) of the filter colour laid over the blurred image. */
    public BitmapProcessor a(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** The filter colour (its own alpha is replaced by the one of a(int)). */
    public BitmapProcessor b(int color) {
        filterColor = color;
        return this;
    }

    public void a(Activity activity, View view) {
        Bitmap image = (processed != null ? processed : blur(drawing(activity.getWindow().getDecorView())))
                .copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(image).drawColor((alpha << 24) | (filterColor & 0xFFFFFF));
        view.setBackground(new BitmapDrawable(view.getResources(), image));
    }

    private static Bitmap drawing(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap blur(Bitmap source) {
        int width = Math.max(source.getWidth() / 4, 1), height = Math.max(source.getHeight() / 4, 1);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, height, width, width, 1);
        boxBlur(pixels, width, 1, height, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with its RADIUS neighbours on either side along lines of the given length and step. */
    private static void boxBlur(int[] pixels, int lines, int lineStep, int length, int step) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < length; i++) line[i] = pixels[base + i * step];
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xFF;
                    g += (line[k] >> 8) & 0xFF;
                    b += line[k] & 0xFF;
                }
                pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
