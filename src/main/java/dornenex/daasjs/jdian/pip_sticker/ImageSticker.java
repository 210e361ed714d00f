package dornenex.daasjs.jdian.pip_sticker;

import android.graphics.drawable.Drawable;

/**
 * A sticker made from a picture. It draws like a DrawableSticker; the editor tells the two apart
 * and replaces only this kind when it is clicked.
 */
public class ImageSticker extends DrawableSticker {

    public ImageSticker(Drawable drawable) {
        super(drawable);
    }
}
