/*
 * Robolectric tests that open the editor on a photo whose top half is white and bottom half black,
 * then act on its square view (flEditorPip) and check the pixels it draws. The touch helpers build
 * MotionEvents with one pointer per x,y pair and send them straight to the square, so all
 * coordinates are in the square's own pixels. openTab clicks a tab and polls until its strip holds
 * loaded thumbnails, and item picks a strip entry by the colour at its thumbnail's centre, since
 * the strip order is not fixed. Colours are compared with near, which allows 12 per RGB channel.
 */
package dornenex.daasjs.jdian;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static dornenex.daasjs.jdian.AppFlow.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Colours the assertions look for in frame art, stickers, overlay thumbnails and the sticker
     * close handle; any art must match them within near's tolerance of 12 per channel.
     */
    private static final int RED = 0xFFD32F2F;
    private static final int GREEN = 0xFF388E3C;
    private static final int BLUE = 0xFF1976D2;
    private static final int PURPLE = 0xFF7B1FA2;
    private static final int ORANGE = 0xFFF57C00;
    private static final int CLOSE_ICON = 0xFFE53935;
    private static final int YELLOW = 0xFFFFEB3B;
    private static final int CYAN = 0xFF00BCD4;

    private EditorActivity editor;
    private View square;

    /** The photo: top half white, bottom half black; frame 0 puts it in a 180 px window at (69, 69). */
    @Before
    public void openThePhotoInTheEditor() throws Exception {
        // Filled black first, then clipped to rows 0 to 320 and filled white, so the split falls
        // exactly at row 320 of 640.
        Bitmap photo = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLACK);
        canvas.clipRect(0, 0, 640, 320);
        canvas.drawColor(Color.WHITE);
        editor = AppFlow.openEditor(photo);
        // Every pixel check draws this view, so a change of frame or sticker shows up only through
        // what it draws.
        square = editor.findViewById(R.id.flEditorPip);
    }

    private int pixel(int x, int y) {
        // Draws the square into a new bitmap on each call, so every read reflects the state left
        // by earlier touches and clicks.
        return AppFlow.draw(square).getPixel(x, y);
    }

    private void touch(int action, float... xy) {
        // xy holds x,y pairs, so three floats would give one pointer and drop the last value;
        // pointer ids run 0, 1, … in argument order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both now, and the event goes to the square itself rather
        // than through the window.
        long now = SystemClock.uptimeMillis();
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // The midpoint move gives the gesture two move steps instead of one jump.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Opens a tab and waits for its strip's thumbnails. */
    private RecyclerView openTab(int tab, int panel, int strip, final int thumbnail) throws Exception {
        editor.findViewById(tab).performClick();
        // The tab's panel must already be visible when the click returns, with no idle in between.
        assertEquals(View.VISIBLE, editor.findViewById(panel).getVisibility());
        final RecyclerView list = editor.findViewById(strip);
        AppFlow.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // A thumbnail still loading has a drawable that is not a BitmapDrawable, so the
                // loop keeps waiting.
                if (!(((ImageView) list.getChildAt(i).findViewById(thumbnail)).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            // Requiring more than one child keeps an empty strip from passing at once.
            return list.getChildCount() > 1;
        });
        return list;
    }

    /** The strip's item whose thumbnail shows the colour in its middle (File.list gives the items in no order). */
    private static View item(RecyclerView list, int thumbnail, int color) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) list.getChildAt(i).findViewById(thumbnail)).getDrawable()).getBitmap();
            if (near(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), color)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no thumbnail matches, instead of returning null.
        throw new AssertionError("no thumbnail shows " + Integer.toHexString(color));
    }

    @Test
    public void showsThePhotoInTheWindowOverItsBlurAndPansZoomsAndChangesFrame() throws Exception {
        // Frame 0's window spans 69 to 249, so x = 159 is its centre column; y = 100 falls in the
        // photo's white half and y = 220 in its black half, split at 69 + 90 = 159.
        assertTrue(near(pixel(159, 100), Color.WHITE));
        assertTrue(near(pixel(159, 220), Color.BLACK));
        // x = 64 is left of the window, on frame 0's red ring.
        assertTrue(near(pixel(64, 160), RED));
        // Outside the frame the blurred photo shows; a red channel between 40 and 215 means white
        // and black are mixed there.
        int blurred = Color.red(pixel(10, 160));
        assertTrue(blurred > 40 && blurred < 215);
        assertTrue(Color.red(pixel(10, 10)) > 215);

        // One finger moves the photo down 45 px, so its white half reaches y = 204.
        drag(159, 200, 159, 245);
        assertTrue(near(pixel(159, 190), Color.WHITE));
        assertTrue(near(pixel(159, 240), Color.BLACK));
        // Two fingers spreading about y = 114 double it, pushing the white half past the window.
        touch(MotionEvent.ACTION_DOWN, 139, 114);
        // The second pointer's index, 1, goes in the action's pointer-index bits; the fingers
        // start 40 px apart and move to 80 px, a scale of 2.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 139, 114, 179, 114);
        touch(MotionEvent.ACTION_MOVE, 119, 114, 199, 114);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 119, 114, 199, 114);
        touch(MotionEvent.ACTION_UP, 119, 114);
        assertTrue(near(pixel(159, 240), Color.WHITE));

        RecyclerView frames = openTab(R.id.imgFramePip, R.id.llPipFramePip, R.id.rvPipFramePip, R.id.ivPiptinyPp);
        // Clicks item 1's inner layout; green at (42, 160) shows that frame 1's art has loaded.
        frames.getChildAt(1).findViewById(R.id.llMainPp).performClick();
        AppFlow.waitFor(() -> near(pixel(42, 160), GREEN));
        FrameLayout.LayoutParams window = (FrameLayout.LayoutParams) editor.findViewById(R.id.ivMaskImagePip).getLayoutParams();
        // Frame 1's window is not square: 225 by 135 at (47, 92), so it reaches 272 across and 227
        // down.
        assertEquals(47, window.leftMargin);
        assertEquals(92, window.topMargin);
        assertEquals(225, window.width);
        assertEquals(135, window.height);
        assertTrue(near(pixel(159, 120), Color.WHITE));
        assertTrue(near(pixel(159, 200), Color.BLACK));
        // Lets the strip rebind before the chosen item's border colour is read.
        AppFlow.idle();
        CardView chosen = frames.getChildAt(1).findViewById(R.id.cvPipFrameBorderPp);
        assertEquals(Color.BLACK, chosen.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void aFrameWhoseMaskIsMissingLeavesTheEditorWorking() throws Exception {
        RecyclerView frames = openTab(R.id.imgFramePip, R.id.llPipFramePip, R.id.rvPipFramePip, R.id.ivPiptinyPp);
        // Deletes frame 1's mask from the unpacked data, so loading frame 1 fails.
        assertTrue(new File(editor.getFilesDir(), "myappcampip/campip1/ptrns.png").delete());
        frames.getChildAt(1).findViewById(R.id.llMainPp).performClick();
        // Once the failed load is done, the screen keeps frame 0 and takes the next frame.
        CountDownLatch loaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the latch opens only once
        // every task queued before it has finished; idle then runs what they posted back.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await();
        AppFlow.idle();
        // Red at x = 64 means frame 0's art is still shown after the failure.
        assertTrue(near(pixel(64, 160), RED));
        frames.getChildAt(2).findViewById(R.id.llMainPp).performClick();
        // Frame 2 still loads; blue at x = 75 is its ring.
        AppFlow.waitFor(() -> near(pixel(75, 160), BLUE));
    }

    @Test
    public void blendsTheChosenForegroundOverThePhotoAtTheBarsOpacity() throws Exception {
        RecyclerView overlays = openTab(R.id.imgForegroundPip, R.id.llForegroundPip, R.id.rvForegroundPip, R.id.ivPiptiny);
        View bar = editor.findViewById(R.id.llForegroundOpacityPip);
        // The opacity bar stays GONE until a foreground has been picked.
        assertEquals(View.GONE, bar.getVisibility());
        item(overlays, R.id.ivPiptiny, YELLOW).findViewById(R.id.llMainPip).performClick();
        AppFlow.idle();
        // The bar is on screen after the first pick, not only laid out once a second pick comes.
        assertTrue(bar.isShown() && bar.getHeight() > 0);
        // Yellow at 40 of 255 over white takes the blue channel down to about 224.
        int blue = Color.blue(pixel(159, 100));
        // The message shows the measured value when the check fails.
        assertTrue(String.valueOf(blue), blue > 214 && blue < 234);
        ((SeekBar) editor.findViewById(R.id.sbForegroundOpacityPip)).setProgress(255);
        // At 255 the yellow covers even the black half at y = 220.
        assertTrue(near(pixel(159, 220), YELLOW));
    }

    @Test
    public void blendsTheChosenBackgroundOverTheBlurAtTheBarsOpacity() throws Exception {
        RecyclerView overlays = openTab(R.id.imgBackgroundPip, R.id.llBackgroundPip, R.id.rvBackgroundPip, R.id.ivPiptiny);
        item(overlays, R.id.ivPiptiny, CYAN).findViewById(R.id.llMainPip).performClick();
        AppFlow.idle();
        View bar = editor.findViewById(R.id.llBackgroundOpacityPip);
        assertTrue(bar.isShown() && bar.getHeight() > 0);
        // (10, 300) lies outside the window, on the blurred area.
        int before = pixel(10, 300);
        ((SeekBar) editor.findViewById(R.id.sbBackgroundOpacityPip)).setProgress(255);
        // At the starting opacity the blur still shows through the cyan.
        assertFalse(near(before, CYAN));
        assertTrue(near(pixel(10, 300), CYAN));
        // The window's centre stays white, so the background covers only the blur.
        assertTrue(near(pixel(159, 100), Color.WHITE));
    }

    @Test
    public void addsMovesTurnsAndDeletesStickers() throws Exception {
        RecyclerView stickers = openTab(R.id.imgStickerPip, R.id.llStickerPip, R.id.rvStickerPip, R.id.ivPiptinyPp);
        View circle = item(stickers, R.id.ivPiptinyPp, PURPLE).findViewById(R.id.llMainPp);
        circle.performClick();
        // Two clicks add two stickers, the second on top of the first.
        circle.performClick();
        // Both 150 px circles sit in the middle; the top one is dragged 80 px right.
        drag(160, 160, 240, 160);
        // A 150 px circle centred at 160 spans 85 to 235; moved 80 px right it spans 165 to 315,
        // so x = 300 is covered, and x = 100 is still covered by the one left behind.
        assertTrue(near(pixel(300, 160), PURPLE));
        assertTrue(near(pixel(100, 160), PURPLE));
        // Its close handle, at its top-left corner, deletes it.
        tap(165, 85);
        assertFalse(near(pixel(300, 160), PURPLE));
        assertTrue(near(pixel(100, 160), PURPLE));

        // Selecting the other shows its handles; a touch on the photo clears the selection.
        tap(160, 160);
        // With the remaining circle selected, its close handle shows at its top-left corner, (85,
        // 85).
        assertTrue(near(pixel(85, 85), CLOSE_ICON));
        tap(20, 300);
        assertFalse(near(pixel(85, 85), CLOSE_ICON));

        // A triangle pointing up, turned a quarter clockwise and scaled 1.5 by its rotate handle.
        item(stickers, R.id.ivPiptinyPp, ORANGE).findViewById(R.id.llMainPp).performClick();
        // The point at (160, 100) lies in the upward tip; (210, 160), to the right of centre, is
        // empty before the turn.
        assertTrue(near(pixel(160, 100), ORANGE));
        assertFalse(near(pixel(210, 160), ORANGE));
        // From centre (160, 160) the handle at (235, 235) is (75, 75), at 45 degrees and 106 px;
        // the target (47.5, 272.5) is (−112.5, 112.5), at 135 degrees and 159 px, which is a
        // quarter turn clockwise and a scale of 1.5, putting the tip near 160 + 112.5 = 272.5 on
        // the right.
        drag(235, 235, 47.5f, 272.5f);
        assertFalse(near(pixel(160, 100), ORANGE));
        assertTrue(near(pixel(255, 160), ORANGE));
    }

    @Test
    public void savesTheSquareAndShowsItOnThePreviewScreen() throws Exception {
        RecyclerView stickers = openTab(R.id.imgStickerPip, R.id.llStickerPip, R.id.rvStickerPip, R.id.ivPiptinyPp);
        item(stickers, R.id.ivPiptinyPp, PURPLE).findViewById(R.id.llMainPp).performClick();
        editor.findViewById(R.id.imgDonePip).performClick();
        // Done finishes the editor once the picture is saved.
        AppFlow.waitFor(editor::isFinishing);
        PreviewScreenActivity preview = AppFlow.next(editor, PreviewScreenActivity.class);
        // The camera screen that opened the editor is finished as well, reached through its static
        // reference.
        assertTrue(((PipCameraActivity) PipCameraActivity.activityContext).isFinishing());

        File saved = new File(preview.getIntent().getStringExtra("imagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PIP Camera"), saved.getParentFile());
        assertTrue(saved.getName().matches("PIP-\\d+\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The saved JPEG uses the square's pixel coordinates: the photo halves, the red ring and
        // the sticker show at the same places as on screen.
        assertTrue(near(jpeg.getPixel(100, 100), Color.WHITE));
        assertTrue(near(jpeg.getPixel(100, 230), Color.BLACK));
        assertTrue(near(jpeg.getPixel(64, 160), RED));
        assertTrue(near(jpeg.getPixel(160, 160), PURPLE));
        // The selection handles are not part of the saved picture.
        assertFalse(near(jpeg.getPixel(85, 85), CLOSE_ICON));
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.ivPreviewPip)).getDrawable()).getBitmap();
        assertEquals(jpeg.getWidth(), shown.getWidth());
        assertEquals(jpeg.getHeight(), shown.getHeight());

        // The second Done must make a second file, so the two saves must not get the same name.
        Thread.sleep(5);
        editor.findViewById(R.id.imgDonePip).performClick();
        AppFlow.waitFor(() -> saved.getParentFile().list().length == 2);
    }

    @Test
    public void backAsksFirstThenReturnsToTheCamera() throws Exception {
        // Back first shows a dialog: its negative button keeps the editor open, its positive one
        // finishes it and starts the camera screen.
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertTrue(editor.isFinishing());
        assertEquals(PipCameraActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
