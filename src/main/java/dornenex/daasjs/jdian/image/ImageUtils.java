/*
 * Prepares bitmaps for display: fixOrientation rotates an image by the orientation stored for its
 * content URI and returns a mutable ARGB_8888 copy, scaleToCover center-crops a bitmap to fill an
 * exact size, and decodeSampledBitmap decodes a file at a power-of-two reduction near a requested
 * size. The methods are independent; their only shared state is the pair of static fields that
 * fixOrientation writes.
 */
package dornenex.daasjs.jdian.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Width and height of the bitmap passed to the last fixOrientation call that found exactly one
     * orientation row; each such call overwrites them.
     */
    private static int origWidth;
    private static int origHeight;

    public static Bitmap fixOrientation(Context context, Uri uri, Bitmap bitmap) {

        // Check Orientation
        Matrix om = new Matrix();
        Cursor cur = context
                .getContentResolver()
                .query(uri,
                        new String[]{android.provider.MediaStore.Images.ImageColumns.ORIENTATION},
                        null, null, null);

        // A null cursor or a row count other than 1 skips rotation.
        if (cur != null && cur.getCount() == 1) {
            cur.moveToFirst();
            int orientation = cur.getInt(0);

            origWidth = bitmap.getWidth();
            origHeight = bitmap.getHeight();
            // The stored value is in degrees; at 90 a 400x300 bitmap comes back 300x400, because
            // createBitmap sizes its result to the rotated bounds.
            if (orientation > 0) {

                om.preRotate(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, origWidth, origHeight, om, false);
            }
        }
        if (cur != null) {
            cur.close();
        }
        // The copy runs on every path, rotated or not, so callers get a mutable ARGB_8888 bitmap
        // they can draw on.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return bitmap;
    }

    /**
     * Height comes before width. The larger scale factor makes the image cover the target, and the
     * offsets center it. Example: 200x100 into 100x100 gives scales 0.5 and 1, so scale is 1 and
     * the bounds run from x -50 to 150, cutting 50 pixels off each side.
     */
    public static Bitmap scaleToCover(Bitmap bitmapToResize, int newBitmapHeight, int newBitmapWidth) {
        int bitmapToResizeWidth = bitmapToResize.getWidth();
        int bitmapToResizeHeight = bitmapToResize.getHeight();
        float widthScale = ((float) newBitmapWidth) / ((float) bitmapToResizeWidth);
        float heightScale = ((float) newBitmapHeight) / ((float) bitmapToResizeHeight);
        float scale = Math.max(widthScale, heightScale);
        float scaledWidth = bitmapToResizeWidth * scale;
        float scaledHeight = scale * bitmapToResizeHeight;
        //The X,Y off the bitmap inside the overall image size for later drawing.
        float XOffset = (newBitmapWidth - scaledWidth) * 0.5f;
        float YOffset = (newBitmapHeight - scaledHeight) * 0.5f;
        RectF scaledBounds = new RectF(XOffset, YOffset, scaledWidth + XOffset, scaledHeight + YOffset);

        Bitmap outputBitmap = Bitmap.createBitmap(newBitmapWidth, newBitmapHeight, bitmapToResize.getConfig());

        Canvas combineCanvas = new Canvas(outputBitmap);
        combineCanvas.drawBitmap(bitmapToResize, null, scaledBounds, null);
        return outputBitmap;

    }

    /**
     * Height comes before width here too. Example: a 4000x3000 file with both requests at 1000
     * passes the loop test at scale 1 (2000, 1500) but fails at 2 (1000, 750), so it decodes with
     * inSampleSize 2. Returns null if a read throws IOException.
     */
    public static Bitmap decodeSampledBitmap(File res, int reqHeight, int reqWidth) {

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds=true;
            // A bounds-only pass: only outWidth and outHeight are filled in and no pixels are
            // allocated. Both streams are closed once read.
            try (FileInputStream boundsIn = new FileInputStream(res)) {
                BitmapFactory.decodeStream(boundsIn, null, o);
            }

            int scale = 1;
            while(o.outWidth/scale /2 >=reqWidth && o.outHeight/scale/2>=reqHeight)
                 scale *= 2;
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(res)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
