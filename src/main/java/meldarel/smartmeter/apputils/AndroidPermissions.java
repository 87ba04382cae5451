/*
 * Checks and requests Android runtime permissions for location, storage, camera, contacts and SMS
 * through one lazily created shared instance. Check methods ask ActivityCompat or ContextCompat
 * whether a permission is granted. Request methods pass fixed permission arrays and a request code
 * to ActivityCompat.requestPermissions. The activity's result callback gets that code back and can
 * hand its grant array to the static verifyPermissions. displayAlert shows a rationale dialog
 * first and only issues a request when the user taps Yes.
 */
package meldarel.smartmeter.apputils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import meldarel.smartmeter.R;

public class AndroidPermissions {
    /**
     * Request codes are passed to requestPermissions and echoed back in the result callback.
     * REQUEST_SMS is sent by both the SMS-only and the contact-plus-SMS requests, and
     * REQUEST_CAMERA by both camera requests, so the code alone does not tell which set was asked
     * for.
     */
    public static final int REQUEST_LOCATION = 0;
    public static final int REQUEST_CAMERA = 4;
    private static final int REQUEST_CONTACTS = 1;
    public static final int REQUEST_SMS = 2;
    public static final int REQUEST_READ_SD_CARD = 3;
    /**
     * Set on the first getInstance call; every field is static, so all instances behave the same.
     */
    private static AndroidPermissions instance;
    private static String[] permissionsCameraGallery = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private static String[] PERMISSIONS_READ_SD_CARD = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] PERMISSIONS_CAMERA = new String[]{
            Manifest.permission.CAMERA, };

    private static String[] PERMISSIONS_CAMERA_GALLERY = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] permissionsContactSms = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE};
    private static String[] permissionLocation = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static AndroidPermissions getInstance() {
        if (instance == null) {
            instance = new AndroidPermissions();
        }
        return instance;
    }

    public boolean checkContactPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * True when either fine or coarse location is granted, so coarse-only access still counts.
     */
    public boolean checkLocationPermission(Context context) {
        int permissionLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int permissionCoarseLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        return permissionLocation == PackageManager.PERMISSION_GRANTED || permissionCoarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when either read or write storage access is granted, not necessarily both.
     */
    public boolean checkSDCardReadPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkCameraPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void displayCameraPermissionAlert(Activity activity) {
        // Request methods return at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult with the given code.
        ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA, REQUEST_CAMERA);
    }

    public void displaySDCardReadPermissionAlert(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_READ_SD_CARD, REQUEST_READ_SD_CARD);
    }
    public void displayLocationPermissionAlert(Activity activity) {
        ActivityCompat.requestPermissions(activity, permissionLocation, REQUEST_LOCATION);
    }
    /**
     * Private; only reached through displayAlert with position 1.
     */
    private void displayContactPermissionAlert(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_CONTACTS},
                REQUEST_CONTACTS);
    }
    /**
     * True if either contacts or SMS reading is granted; the phone-state permission that
     * displayContactAndSmsPermissionAlert also requests is not consulted here.
     */
    public boolean checkContactAndSmsPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }
    public void displayContactAndSmsPermissionAlert(Activity activity) {
        ActivityCompat.requestPermissions(activity, permissionsContactSms, REQUEST_SMS);
    }

    public boolean checkSmsPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }
    public void displaySmsPermissionAlert(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_SMS},
                REQUEST_SMS);
    }
    /**
     * Returns true only when the array is non-empty and every entry is PERMISSION_GRANTED, e.g.
     * {GRANTED, DENIED} gives false and an empty array gives false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a rationale dialog before requesting. Position 0 uses the location text and requests
     * location, 1 uses the contacts text and requests contacts, and any other value keeps the
     * contacts text but requests SMS.
     */
    public void displayAlert(final Activity context, final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (position == 0) {
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.location));
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.location_desc));

        } else {
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.contacts));
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.contacts_des));
        }
        // Back dismisses the dialog the same way as No, issuing no request.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (position == 0) {
                    displayLocationPermissionAlert(context);

                } else if (position == 1) {
                    displayContactPermissionAlert(context);

                } else {
                    displaySmsPermissionAlert(context);
                }
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks for camera and external write storage together under REQUEST_CAMERA.
     */
    public void displayCameraAndGalleryPermissionAlert(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA_GALLERY, REQUEST_CAMERA);
    }

}
