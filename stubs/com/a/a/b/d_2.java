// Stand-in for the image loader singleton: hands on to Universal Image Loader's ImageLoader.
package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    // Only the first configuration is used; the adapters' later calls change nothing.
    public synchronized void a(e_2 config) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(config.configuration);
        }
    }

    // Loads the picture off the main thread and shows it in the view.
    public void a(String uri, ImageView view, c_2 options) {
        ImageLoader.getInstance().displayImage(uri, view, options.options);
    }
}
