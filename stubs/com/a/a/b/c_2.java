// Stand-in for the image loader's display options: hands on to Universal Image Loader.
package com.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class c_2 {

    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    // Builder of the display options; each call sets one Universal Image Loader option.
    public static class a_2 {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a_2 a() {
            builder.cacheInMemory(true);
            return this;
        }

        public a_2 b() {
            builder.cacheOnDisk(true);
            return this;
        }

        public a_2 a(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        public a_2 b(int drawableId) {
            builder.showImageForEmptyUri(drawableId);
            return this;
        }

        public a_2 b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public a_2 a(int drawableId) {
            builder.showImageOnFail(drawableId);
            return this;
        }

        public a_2 c(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public a_2 a(com.a.a.b.a.d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a_2 c(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        // Takes both stand-in displayers (com.a.a.b.c.b and com.a.a.b.c.c).
        public a_2 a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
