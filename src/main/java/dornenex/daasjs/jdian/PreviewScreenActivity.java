/*
 * Opens the preview layout and shows, in its image view, the bitmap decoded from the file path
 * given in the launching intent's imagePath extra.
 */
package dornenex.daasjs.jdian;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows the picture the editor saved.
 */
public class PreviewScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_screen);
        ImageView preview = findViewById(R.id.ivPreviewPip);
        // decodeFile returns null when the file cannot be decoded, and the image view then shows
        // nothing.
        preview.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath")));
    }
}
