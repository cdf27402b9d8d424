package qr.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoreLinks {
    /**
     * Requested together by requestStoragePermission.
     */
    private static final String[] storagePermissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final String[] networkPermissions = { Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET };
    private static final String[] cameraPermissions = { Manifest.permission.CAMERA };

    /**
     * Builds the Amazon app-store link from the calling app's own package name.
     */
    public static String getAmazonAppUrl(Context context) {
        return "http://www.amazon.com/gp/mas/dl/android?p="+context.getPackageName();
    }

    public static String getAmazonAppUrlFor(Context context, String packageName) {
        return "http://www.amazon.com/gp/mas/dl/android?p="+packageName;
    }

    public static String getAmazonAllAppsUrl(Context context) {
        // Same link as getAmazonAppUrl with showAll=1 appended.
        return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName() + "&showAll=1";
    }

    public static String getBlackBerryVendorUrl(Context context, String vendorId) {
        return "https://appworld.blackberry.com/webstore/vendor/"+vendorId;
    }

    public static boolean isAmazonDevice() {
        return isFireTv() || isAmazonKindle();
    }

    /**
     * The manufacturer match ignores case, and so does "kindle" in the model, but the "KF" prefix
     * must be upper case. For example, a non-Amazon manufacturer with model "KFTT" returns true,
     * while "kftt" does not.
     */
    public static boolean isAmazonKindle() {
        Log.d("MultiDev", "Check for AmazonKindle");
        boolean kindle = false;
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("amazon")) {
            kindle = true;
        } else {
            // check the model
            String model = android.os.Build.MODEL;
            if (model.toLowerCase().contains("kindle") || model.startsWith("KF")) {
                kindle = true;
            }
        }

        Log.d("MultiDev", "Amazon " + kindle);
        return kindle;
    }

    public static boolean isBlackBerry() {
        String qnxOS = System.getProperty("os.name");
        // The os.name value must be exactly lower-case "qnx"; otherwise only a brand containing
        // "blackberry", in any case, marks the device.
        boolean isQnx = "qnx".equals(qnxOS);

        return isQnx || android.os.Build.BRAND.toLowerCase().contains("blackberry");
    }

    static boolean isFireTv() {
        Log.d("MultiDev", "Check for FireTV");
        String model = android.os.Build.MODEL;
        Log.d("MultiDev", "Detect " + model);
        // Case-sensitive prefix test, so "aftb" would not count.
        boolean fireTv = model.startsWith("AFT");

        Log.d("MultiDev", "FireTV " + fireTv);
        return fireTv;
    }

    public static boolean isStandardDevice() {
        // True only when every Amazon, Fire TV and BlackBerry check is false.
        return !isAmazonKindle() && !isAmazonDevice() && !isFireTv() && !isBlackBerry();
    }

    public static boolean openAmazonStore(Context context) {
        boolean result = false;
        try {
            Uri uri = Uri.parse(getAmazonAppUrl(context));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // Returns true once startActivity returns; any exception, such as no handler for the
            // URL, gives false.
            context.startActivity(i);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    static boolean openAmazonAppPage(Context context, String packageName) {
        boolean result = false;
        try {
            Uri uri = Uri.parse(getAmazonAppUrlFor(context, packageName));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean openDeveloperPage(Context context, String devId) {
        boolean result = false;
        // A null or empty id returns false without starting anything.
        if (devId==null) return false;
        if (devId.equals("")) return false;
        try {
            Uri uri = Uri.parse("market://dev?id=" + devId);

            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);

            result = true;
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/dev?id=" + devId));
                context.startActivity(i);

                result = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result;
    }

    public static void openOwnStoreListing(Context context) {
        openStoreDetails(context, context.getPackageName());
    }

    static boolean openStoreDetails(Context context, String pkg) {
        String dstPkg = pkg;
        // A null or empty pkg opens this app's own listing, e.g. "" becomes
        // context.getPackageName().
        if (dstPkg==null || dstPkg.equals("")) dstPkg = context.getPackageName();
        boolean result = false;

        try {
            Uri uri = Uri.parse("market://details?id=" + dstPkg );
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
            result = true;
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + dstPkg));
                context.startActivity(i);
                result = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result;
    }

    public static void openBlackBerryApp(Context context, String app) {
        try {
            Uri uri = Uri.parse("https://appworld.blackberry.com/webstore/content/" + app);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The command is parsed as a URI as-is; a malformed or unhandled value is caught and returns
     * false.
     */
    public static boolean openUrl(String command, Context context) {
        boolean result = false;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(command)));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void requestStoragePermission(Activity ac) {
        int permissionStatus = ContextCompat.checkSelfPermission(ac,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);


        // Only write access is checked, but both read and write are requested with request code 1,
        // which the activity receives in its permission-result callback.
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    ac,
                    storagePermissions,
                    1);
        }
    }

}
