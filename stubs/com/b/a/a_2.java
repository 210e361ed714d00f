// Stand-in for the blur library: scales the picture down and blurs it in plain Java with three
// box-blur passes each way, which together come close to a Gaussian blur.
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class a_2 {

    private static final int PASSES = 3;

    // Longest side, in pixels, the picture is scaled down to before blurring.
    private float size = 300.0F;
    private int radius = 8;

    public static a_2 a(Context context) {
        return new a_2();
    }

    public a_2 a(float size) {
        this.size = size;
        return this;
    }

    public a_2 a(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Shows the blurred picture, at the reduced size, in the view. The view is set on the main
     * thread: at once when called there, otherwise by a post to the main looper.
     */
    public void a(Bitmap bitmap, final ImageView view) {
        final Bitmap blurred = blur(bitmap);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setImageBitmap(blurred);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(blurred);
                }
            });
        }
    }

    // Returns a blurred copy at the size of the given bitmap, which is left unchanged.
    public Bitmap a(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(blur(bitmap), bitmap.getWidth(), bitmap.getHeight(), true);
    }

    private Bitmap blur(Bitmap bitmap) {
        float scale = Math.min(1.0F, size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // This may return the input itself when no scaling is needed; it is only read.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);

        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            blurRows(pixels, temp, w, h, radius);
            blurRows(temp, pixels, h, w, radius);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each row of in (w by h) over a window of 2 * r + 1 pixels, edges repeated, and
     * writes the row as a column of out (h by w), so a second call blurs the other direction.
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int leaving = in[row + Math.max(x - r, 0)];
                int entering = in[row + Math.min(x + r + 1, w - 1)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
