/*
 * Tests two image helpers on bitmaps built in memory or written to a temporary file. One test
 * checks that scaleToCover fills the target and crops the overflow evenly around the centre. The
 * other checks that decodeSampledBitmap halves an 800 by 600 image only while both sides still
 * meet the request. Each expected width is worked out from the halving steps.
 */
package dornenex.daasjs.jdian.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scaleToCoverFillsTheTargetAndCropsTheCentredOverflow() {
        // 100x50 in four vertical bands; into 200x200 it scales by 4, so only the middle two show.
        Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wide);
        int[] bands = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.clipRect(i * 25, 0, i * 25 + 25, 50);
            canvas.drawColor(bands[i]);
            canvas.restore();
        }
        Bitmap cover = ImageUtils.scaleToCover(wide, 200, 200);
        assertEquals(200, cover.getWidth());
        assertEquals(200, cover.getHeight());
        // The scaled picture is 400 wide, so 100 is cropped from each side. Target x 2 maps to
        // source (2 + 100) / 4 = 25.5, which is in the green band from 25 to 50. Target x 197 maps
        // to 74.25, which is in the blue band.
        assertEquals(Color.GREEN, cover.getPixel(2, 2));
        assertEquals(Color.BLUE, cover.getPixel(197, 197));
    }

    @Test
    public void decodeSampledBitmapHalvesWhileBothSidesStillMeetTheRequest() throws Exception {
        File file = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before decoding so the PNG is fully written.
        out.close();
        // 800x600 halves to 400x300 and then 200x150, where a height of 150 still counts as
        // meeting the request; 100x75 would not, so the width is 200.
        assertEquals(200, ImageUtils.decodeSampledBitmap(file, 150, 150).getWidth());
        // Height 100 and width 350: a further halving would leave the width 200, under 350.
        assertEquals(400, ImageUtils.decodeSampledBitmap(file, 100, 350).getWidth());
        // One halving would give 400x300, which is under both sides requested, so the image stays
        // full size.
        assertEquals(800, ImageUtils.decodeSampledBitmap(file, 600, 800).getWidth());
    }
}
