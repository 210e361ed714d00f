/*
 * Wraps a Drawable as a Sticker whose size is the drawable's intrinsic size, and draws it through
 * the sticker's matrix.
 */
package dornenex.daasjs.jdian.pip_sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A sticker that draws a Drawable at its intrinsic size, through the sticker's matrix. */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // The bounds are set once, so the drawable fills the sticker's (0, 0, width, height) box
        // that the matrix maps.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring keeps this sticker's matrix off whatever is drawn next.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.draw(canvas);
        canvas.restore();
    }
}
