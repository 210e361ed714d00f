// Stand-in for the image loader's fade-in displayer: Universal Image Loader's, fading in over the given milliseconds.
package com.a.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b extends FadeInBitmapDisplayer {

    public b(int durationMillis) {
        super(durationMillis);
    }
}
