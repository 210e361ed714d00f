package dornenex.daasjs.jdian.pip_sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer that shows stickers over the framed photo. A touch on a sticker selects it
 * and dragging moves it; the selected sticker gets a border and the corner icons, whose own
 * events (delete, rotate) run when they are touched. A touch that hits neither a sticker nor an
 * icon is not consumed, so it reaches the views below.
 */
public class StickerViewPip extends View {

    /** Tells the editor what happened to a sticker. */
    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private StickerListener listener;
    private Sticker selected;
    private boolean locked;
    private boolean constrained;
    private boolean showBorders = true;

    // The touch in progress: the icon it started on, or where it went down on the selected sticker.
    private StickerIcon activeIcon;
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private boolean moved;

    public StickerViewPip(Context context) {
        this(context, null);
    }

    public StickerViewPip(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public StickerListener getStickerListener() {
        return listener;
    }

    /** A locked view ignores touches, which then go on to the views below. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** A constrained view keeps dragged stickers inside its bounds. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void clearIcons() {
        icons.clear();
        invalidate();
    }

    public Sticker getSelectedSticker() {
        return selected;
    }

    /** Adds the sticker on top, centred in the view, and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        selected = sticker;
        showBorders = true;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    /** Puts the sticker in the selected sticker's place, centred where that one was. */
    public void replace(Sticker sticker) {
        if (selected == null) {
            return;
        }
        Matrix matrix = new Matrix(selected.getMatrix());
        matrix.preTranslate((selected.getWidth() - sticker.getWidth()) / 2f,
                (selected.getHeight() - sticker.getHeight()) / 2f);
        sticker.setMatrix(matrix);
        stickers.set(stickers.indexOf(selected), sticker);
        selected = sticker;
        invalidate();
    }

    /** Removes the sticker and tells the listener. */
    public void remove(Sticker sticker) {
        if (!stickers.remove(sticker)) {
            return;
        }
        if (selected == sticker) {
            selected = null;
        }
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
    }

    /** Unselects the sticker, so no border or icon is drawn. */
    public void clearSelection() {
        selected = null;
        invalidate();
    }

    /** Stops drawing the border and icons until a sticker is touched or added again. */
    public void hideBorders() {
        showBorders = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (selected == null || !showBorders) {
            return;
        }
        // Corners are top-left, top-right, bottom-left, bottom-right, as the icon positions.
        float[] c = selected.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        for (StickerIcon icon : icons) {
            icon.draw(canvas, c[icon.getPosition() * 2], c[icon.getPosition() * 2 + 1]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                if (activeIcon != null) {
                    activeIcon.getIconEvent().onActionMove(this, event);
                } else if (selected != null) {
                    onDrag(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (activeIcon != null) {
                    activeIcon.getIconEvent().onActionUp(this, event);
                } else if (selected != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(selected);
                    } else {
                        listener.onStickerClicked(selected);
                    }
                }
                activeIcon = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                activeIcon = null;
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        activeIcon = findIcon(x, y);
        if (activeIcon != null) {
            activeIcon.getIconEvent().onActionDown(this, event);
            return true;
        }
        Sticker touched = findSticker(x, y);
        if (touched == null) {
            return false;
        }
        selected = touched;
        showBorders = true;
        downX = x;
        downY = y;
        downMatrix.set(touched.getMatrix());
        moved = false;
        invalidate();
        if (listener != null) {
            listener.onStickerTouchedDown(touched);
        }
        return true;
    }

    private void onDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!moved && Math.hypot(dx, dy) < touchSlop) {
            return;
        }
        moved = true;
        Matrix matrix = new Matrix(downMatrix);
        matrix.postTranslate(dx, dy);
        selected.setMatrix(matrix);
        if (constrained) {
            RectF bounds = selected.getMappedBounds();
            selected.getMatrix().postTranslate(fit(bounds.left, bounds.right, getWidth()),
                    fit(bounds.top, bounds.bottom, getHeight()));
        }
        invalidate();
    }

    /**
     * The shift that brings the span [low, high] inside [0, size]; a span longer than the view is
     * kept covering it instead.
     */
    private static float fit(float low, float high, float size) {
        if (high - low <= size) {
            return low < 0 ? -low : high > size ? size - high : 0;
        }
        return low > 0 ? -low : high < size ? size - high : 0;
    }

    /** The icon of the selected sticker under the touch, if its border is showing. */
    private StickerIcon findIcon(float x, float y) {
        if (selected == null || !showBorders) {
            return null;
        }
        float[] c = selected.getMappedCorners();
        for (StickerIcon icon : icons) {
            int i = icon.getPosition() * 2;
            if (icon.getIconEvent() != null && icon.contains(c[i], c[i + 1], x, y)) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under the touch. */
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }
}
