/*
 * Draws the children into an offscreen layer and then draws the mask over that layer with DST_IN,
 * so the children stay visible only as far as the mask is opaque.
 */
package dornenex.daasjs.jdian.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where the mask is opaque. The mask is stretched over the
 * whole layout.
 */
public class CstFrameLayoutPip extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mask;

    public CstFrameLayoutPip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what is already drawn, scaled by the mask's alpha, so transparent parts of
        // the mask erase the children.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The layer makes DST_IN act on the children alone; without it, the mask would also cut
        // away whatever lies under the layout.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // A null source rect stretches the whole mask over the view, so its aspect ratio is not
        // kept.
        canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        canvas.restoreToCount(layer);
    }
}
