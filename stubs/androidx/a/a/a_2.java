// Stand-in for the EXIF reader: hands on to android.media.ExifInterface.
package androidx.a.a;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class a_2 {

    private final ExifInterface exif;

    public a_2(InputStream stream) throws IOException {
        exif = new ExifInterface(stream);
    }

    // The tag's value; a picture without EXIF gives "0" for the orientation.
    public String a(String tag) {
        return exif.getAttribute(tag);
    }
}
