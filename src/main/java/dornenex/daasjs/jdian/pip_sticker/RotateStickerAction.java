/*
 * On down it records the selected sticker's matrix, its centre in view coordinates, and the
 * touch's angle and distance from that centre. Each move rebuilds the matrix from that start. On
 * up it tells the view's listener that the zoom finished.
 */
package dornenex.daasjs.jdian.pip_sticker;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * The rotate handle: dragging it turns and scales the selected sticker about its centre, by the
 * change in angle and distance of the touch from that centre since the drag began.
 */
public class RotateStickerAction implements StickerIcon.IconEvent {
    private final Matrix startMatrix = new Matrix();
    private float centerX;
    private float centerY;
    private float startAngle;
    private float startDistance;

    @Override
    public void onActionDown(StickerViewPip view, MotionEvent event) {
        Sticker sticker = view.getSelectedSticker();
        startMatrix.set(sticker.getMatrix());
        float[] center = sticker.getMappedCenter();
        centerX = center[0];
        centerY = center[1];
        startAngle = angle(event);
        startDistance = distance(event);
    }

    @Override
    public void onActionMove(StickerViewPip view, MotionEvent event) {
        // A down exactly on the centre gives distance 0, which would divide by zero, so that drag
        // is ignored.
        if (startDistance == 0) {
            return;
        }
        Sticker sticker = view.getSelectedSticker();
        // For example, a touch 100 px from the centre that moves to 150 px gives a scale of 1.5.
        float scale = distance(event) / startDistance;
        // Starting again from startMatrix makes each result depend only on the current touch, so
        // earlier moves do not compound.
        Matrix matrix = new Matrix(startMatrix);
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.postRotate(angle(event) - startAngle, centerX, centerY);
        sticker.setMatrix(matrix);
        view.invalidate();
    }

    @Override
    public void onActionUp(StickerViewPip view, MotionEvent event) {
        if (view.getStickerListener() != null) {
            view.getStickerListener().onStickerZoomFinished(view.getSelectedSticker());
        }
    }

    private float angle(MotionEvent event) {
        // atan2 runs from -180 to 180 degrees. Moving from 170 to -170 gives a change of -340,
        // which is the same turn as +20.
        return (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX));
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - centerX, event.getY() - centerY);
    }
}
