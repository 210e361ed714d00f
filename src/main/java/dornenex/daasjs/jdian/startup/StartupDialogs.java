/*
 * Startup helpers for an Activity: a runtime-permission check, a dialog that sends the user to the
 * app's settings page, and a rate-us prompt whose choices are counted through RatePreferences.
 * After any choice, or right away once the never-rate flag is set, the rate prompt finishes the
 * calling Activity.
 */
package dornenex.daasjs.jdian.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import dornenex.daasjs.jdian.R;

public class StartupDialogs {

    public static File tempFile;

    /**
     * Below Android M this returns true without checking. Otherwise, at the first permission not
     * granted, it requests the whole array with request code 2 and returns false. The answer
     * arrives in the Activity's permission callback, so context must be an Activity.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(),permission) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions((Activity) context, permissions, 2);

                    return false;
                }
            }
        return true;
    }

    public static float getDensity(Context c) {
        return c.getResources().getDisplayMetrics().density;
    }

    /**
     * The OK button opens this package's application-details settings screen, where the user can
     * change the app's permissions.
     */
    public static void showPermissionDisabledDialog(final Context context) {
        String message = context.getString(R.string.message_permission_disabled);

        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                                dialog.cancel();
                            }
                        }).show();

        dialog.setCanceledOnTouchOutside(true);
    }

    public static void showRateDialog(final Context context) {
        // Loads the static preferences before the click handler and the checks below read them.
        new RatePreferences(context);
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.popup_rate_us);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView rateNow = dialog.findViewById(R.id.imgRateNowPip);
        ImageView later = dialog.findViewById(R.id.imgLaterPip);
        ImageView never = dialog.findViewById(R.id.imgNeverPip);

        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rate now adds one to rateNever, sets the never-rate flag when the count reaches
                // 3, and then opens the app's Play Store page.
                if (v.getId() == rateNow.getId()) {
                    RatePreferences.setRateNever(RatePreferences.getRateNever()+1);
                    if (RatePreferences.getRateNever() == 3) {
                        RatePreferences.setNeverRate(true);
                    }
                    context.startActivity(new Intent(Intent.ACTION_VIEW
                            , Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())
                    ));

                } else if (v.getId() == later.getId()) {
                    // "Later" only closes the dialog
                } else if (v.getId() == never.getId()) {
                    // Never adds one to showRate; the second press sets the never-rate flag.
                    RatePreferences.setShowRate(RatePreferences.getShowRate()+1);
                    if (RatePreferences.getShowRate() == 2) {
                            RatePreferences.setNeverRate(true);

                    }
                }
                // Every choice, Later included, closes the dialog and finishes the Activity.
                dialog.dismiss();
                ((Activity) context).finish();
            }
        };
        rateNow.setOnClickListener(handler);
        later.setOnClickListener(handler);
        never.setOnClickListener(handler);

        new RatePreferences(context);
        // The dialog shows while the never-rate flag is clear and either counter is below its
        // limit (3 rate presses, 2 never presses). With the flag set, the Activity finishes
        // without showing anything.
        if (!RatePreferences.isNeverRate()) {
            if (RatePreferences.getRateNever() < 3 || RatePreferences.getShowRate() < 2) {
                dialog.show();
            }
        } else {
            ((Activity) context).finish();
        }
    }

}
