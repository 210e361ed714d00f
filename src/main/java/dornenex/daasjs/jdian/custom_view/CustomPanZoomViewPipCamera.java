package dornenex.daasjs.jdian.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the photo only inside the mask's opaque shape. One finger pans the photo and two fingers
 * zoom it. setImageBitmap fits a new photo to cover the view; setBitmap swaps the picture and
 * keeps the user's pan and zoom.
 */
public class CustomPanZoomViewPipCamera extends ImageView {
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix photoMatrix = new Matrix();
    private volatile Bitmap mask;
    private Bitmap photo;
    private boolean fitted;
    // Where the fingers were last seen: their mean position and mean distance from it.
    private float focusX, focusY, spread;

    public CustomPanZoomViewPipCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * May be called off the UI thread, so it only keeps the mask and asks for a redraw.
     */
    public void setMask(Bitmap mask) {
        this.mask = mask;
        postInvalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        photo = bm;
        fitted = false;
        super.setImageBitmap(bm);
    }

    public void setBitmap(Bitmap bm) {
        photo = bm;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!fitted) {
            // Centre the photo, scaled so that it covers the whole view.
            float scale = Math.max((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
            photoMatrix.setScale(scale, scale);
            photoMatrix.postTranslate((getWidth() - photo.getWidth() * scale) / 2,
                    (getHeight() - photo.getHeight() * scale) / 2);
            fitted = true;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawBitmap(photo, photoMatrix, photoPaint);
        Bitmap shape = mask;
        if (shape != null) {
            canvas.drawBitmap(shape, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting finger no longer counts, so the others carry on from where they are.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0, sumDistance = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float x = sumX / count;
        float y = sumY / count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumDistance += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y);
            }
        }
        float distance = sumDistance / count;
        if (action == MotionEvent.ACTION_MOVE) {
            photoMatrix.postTranslate(x - focusX, y - focusY);
            if (spread > 0 && distance > 0) {
                photoMatrix.postScale(distance / spread, distance / spread, x, y);
            }
            invalidate();
        }
        focusX = x;
        focusY = y;
        spread = distance;
        return true;
    }
}
