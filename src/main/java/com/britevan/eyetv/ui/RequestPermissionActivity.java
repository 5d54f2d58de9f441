/*
 * Acts as a permission gate in front of SplashScreen. On Android 6.0 and later it checks two
 * location permissions and two external-storage permissions. If all are granted it goes straight
 * to SplashScreen; otherwise it requests all four at once. If any permission is then refused with
 * "don't ask again", a dialog offers the app's system settings page. Returning from that page
 * re-checks the permissions and either proceeds or shows the dialog again. Other refusals, or
 * cancelling a dialog, just close the activity. Below Android 6.0 it proceeds immediately.
 */
package com.britevan.eyetv.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.britevan.eyetv.R;

public class RequestPermissionActivity extends AppCompatActivity {

    /**
     * hasAllPermissions checks these four and startRequestPermission requests all of them in one
     * batch.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Held in a field so onActivityResult can dismiss it once the permissions are granted.
     */
    private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The only content is a bare TextView with a background, which sits behind the system
        // prompt and the dialogs.
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.strip_background);
        setContentView(textView);

        // Runtime permission checks apply only from Android 6.0 (M); on older versions permissions
        // are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           //whether permissions granted all
           if (!hasAllPermissions()) {
               //some permission is missing so request permissions
               startRequestPermission();
           } else {
               //have All of permissions
               startActivity(new Intent(this,SplashScreen.class));
               // Calling finish removes this activity from the back stack, so Back from
               // SplashScreen does not return here.
               finish();
           }
        }else{
            startActivity(new Intent(this,SplashScreen.class));
            finish();
        }


    }

    //dialog telling the user that some permissions are needed
    private void showDialogTipUserRequestPermission() {
        // The dialog cannot be cancelled, and its negative button closes the activity.
        new AlertDialog
                .Builder(this)
                .setTitle("权限不足")
                .setMessage("需要查找设备，由于设备使用，需要开启某些权限")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                }).setCancelable(false).show();

    }

    //request all needed permissions
    private void startRequestPermission() {
       // The request code 321 must match the check in onRequestPermissionsResult.
       ActivityCompat.requestPermissions(this, permissions, 321);
    }

    //the request permissions result
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode==321) {//requestCode to check the request whether invocated me
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An empty result array, as when the request is interrupted, counts as not
                // granted.
                boolean allGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    startSplashScreen();
                } else {
                   boolean askNoMore = false;
                   // Uses the permissions array handed back by the callback, paired index by index
                   // with grantResults. When a permission is denied and
                   // shouldShowRequestPermissionRationale returns false, the user chose not to be
                   // asked again.
                   for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
                       if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                               && !shouldShowRequestPermissionRationale(permissions[i])) {
                           askNoMore = true;
                       }
                   }
                   // Only a "don't ask again" denial leads to the settings page, because the
                   // system would not show its prompt again.
                   if (askNoMore) {
                       //user chose not to be asked again so offer to open the app settings
                       showDialogTipUserGoToAppSettting();
                   } else {
                       //close
                        finish();
                   }
                }
            }
        }
    }

    //dialog offering to open the app settings so the user can grant the permission @see goToAppSetting()
    private void showDialogTipUserGoToAppSettting() {
        // A new dialog replaces the field each time this runs, including after each return from
        // the settings page.
        dialog = new AlertDialog
                .Builder(this)
                .setTitle(getString(R.string.location_unavailable))
                .setMessage(getString(R.string.location_open_tip))
                .setPositiveButton(getString(R.string.location_open_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                }).setCancelable(false).show();
    }

    //navigate to AppSetting to open permission
    private void goToAppSetting() {
        Intent intent = new Intent();
        // The package URI opens this app's own details page in the system settings.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

        // The request code 123 is what onActivityResult checks for.
        startActivityForResult(intent, 123);
    }

    //call on back from AppSetting, so to check permission whether grants
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==123){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // While any permission is still missing the dialog is shown again. The loop ends
                // only when all are granted or the user cancels.
                if (!hasAllPermissions()) {
                    showDialogTipUserGoToAppSettting();
                } else {
                    // If the settings dialog is still on screen it is dismissed before leaving.
                    if (null != dialog) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    startSplashScreen();
                }
            }
        }
    }


    /**
     * Returns false at the first permission that is not granted.
     */
    private boolean hasAllPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared exit used by both the request result and the return from settings.
     */
    private void startSplashScreen(){

        startActivity(new Intent(this,SplashScreen.class));
        finish();
    }
}
