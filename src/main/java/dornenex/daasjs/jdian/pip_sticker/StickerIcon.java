package dornenex.daasjs.jdian.pip_sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A handle drawn centred on one corner of the selected sticker. Touching it runs its IconEvent
 * instead of dragging the sticker.
 */
public class StickerIcon {
    /** What an icon does with the touch that starts on it, from down through move to up. */
    public interface IconEvent {
        void onActionDown(StickerViewPip view, MotionEvent event);

        void onActionMove(StickerViewPip view, MotionEvent event);

        void onActionUp(StickerViewPip view, MotionEvent event);
    }

    private final Drawable drawable;
    private final int position;
    private IconEvent iconEvent;

    /** position is the corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public IconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(IconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Draws the icon centred on (x, y). */
    public void draw(Canvas canvas, float x, float y) {
        int halfWidth = drawable.getIntrinsicWidth() / 2;
        int halfHeight = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds((int) x - halfWidth, (int) y - halfHeight,
                (int) x + halfWidth, (int) y + halfHeight);
        drawable.draw(canvas);
    }

    /** Tells whether the touch (touchX, touchY) hits the icon when it is centred on (x, y). */
    public boolean contains(float x, float y, float touchX, float touchY) {
        return Math.abs(touchX - x) <= drawable.getIntrinsicWidth() / 2f
                && Math.abs(touchY - y) <= drawable.getIntrinsicHeight() / 2f;
    }
}
