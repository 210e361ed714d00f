// Stand-in for the image loader's plain displayer: hands on to Universal Image Loader's SimpleBitmapDisplayer.
package com.a.a.b.c;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class c implements BitmapDisplayer {

    private final SimpleBitmapDisplayer displayer = new SimpleBitmapDisplayer();

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        displayer.display(bitmap, imageAware, loadedFrom);
    }
}
