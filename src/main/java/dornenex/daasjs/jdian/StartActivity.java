/*
 * Gives the startup dialogs the app's files directory and unpacks pip_data.zip until
 * RatePreferences records that the unpacking finished. The start button opens the camera screen
 * once StartupDialogs reports that the permissions are held. A permission result with request code
 * 2 opens that screen when every permission was granted, and otherwise shows the
 * permission-disabled dialog.
 */
package dornenex.daasjs.jdian;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dornenex.daasjs.jdian.startup.AssetExtractTask;
import dornenex.daasjs.jdian.startup.RatePreferences;
import dornenex.daasjs.jdian.startup.StartupDialogs;

/**
 * The launcher: unpacks the frames, overlays and stickers on the first run, asks for the
 * permissions and opens the camera screen. Back offers the rate-us popup.
 */
public class StartActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        StartupDialogs.tempFile = getFilesDir();
        // RatePreferences is built with this activity before its static extraction check is asked.
        new RatePreferences(this);
        if (!RatePreferences.isAssetsExtracted()) {
            new AssetExtractTask(this, "pip_data.zip", null, new AssetExtractTask.ExtractListener() {
                @Override
                public void onExtracted() {
                    // The flag is set only after the task reports success, so an interrupted
                    // unpack runs again on the next launch.
                    RatePreferences.markAssetsExtracted();
                }
            }).execute();
        }
        findViewById(R.id.btnStartPip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StartupDialogs.hasPermissions(StartActivity.this, PERMISSIONS)) {
                    startActivity(new Intent(StartActivity.this, PipCameraActivity.class));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes get only the superclass handling above.
        if (requestCode != 2) {
            return;
        }
        // Starting from length > 0 makes an empty result, as from an interrupted request, count as
        // refused; for example [GRANTED, DENIED] ends false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            startActivity(new Intent(this, PipCameraActivity.class));
        } else {
            StartupDialogs.showPermissionDisabledDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so Back does not close the activity here and the rate
        // dialog takes over.
        StartupDialogs.showRateDialog(this);
    }
}
