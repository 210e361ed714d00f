package dornenex.daasjs.jdian.pip_sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker is something of a fixed size drawn through its own matrix, which maps the sticker's
 * own (0, 0, width, height) box into the coordinates of the StickerViewPip that shows it.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
    }

    /** The four corners in view coordinates: top-left, top-right, bottom-left, bottom-right. */
    public float[] getMappedCorners() {
        float w = getWidth();
        float h = getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(points);
        return points;
    }

    /** The centre in view coordinates. */
    public float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** The smallest upright box holding the sticker, in view coordinates. */
    public RectF getMappedBounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Tells whether the point (x, y), in view coordinates, lies on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
