package dornenex.daasjs.jdian.pip_sticker;

import android.view.MotionEvent;

/** The close handle: lifting the finger on it removes the selected sticker. */
public class DeleteStickerAction implements StickerIcon.IconEvent {

    @Override
    public void onActionDown(StickerViewPip view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerViewPip view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerViewPip view, MotionEvent event) {
        view.remove(view.getSelectedSticker());
    }
}
