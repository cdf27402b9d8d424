/*
 * Static helpers for the activities: toasts, permission and connectivity checks, a loose URL test,
 * launching a VIEW intent, StrictMode setup and writing a text file. No method keeps state, and
 * isOnline, openUrl and writeFile catch their exceptions, print them, and return false or do
 * nothing instead of throwing.
 */
package qr.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class AppUtils {

    public static void showToast( final Context context, final String message ) {
        Toast.makeText( context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean hasPermission(final String permission, final Context context) {
        return context.checkCallingOrSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Permits every operation, disk and network included, on the calling thread; the export menu
     * calls it before writing a file on the main thread.
     */
    static void permitThreadPolicy() {
        StrictMode.setThreadPolicy( new StrictMode.ThreadPolicy.Builder().permitAll().build() );
    }

    /**
     * Installs a VM policy built with no detections, replacing whichever VM policy was set before.
     */
    public static void applyVmPolicy() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static boolean isTestMode() {
        return false;
    }

    /**
     * A missing connectivity service, no active network, or any exception all give false.
     */
    public static boolean isOnline( final Context context ) {
        boolean connected = false;

        try {
            final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
            if( connectivity != null ) {
                final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                connected = ( activeNetwork != null && activeNetwork.isConnected() );
            }

        } catch( final Exception ex ) {
            ex.printStackTrace();
            return false;
        }

        return connected;
    }

    /**
     * True for any non-empty text containing "://" or a dot: "example.com" and "3.14" pass, while
     * "hello world", "" and null fail.
     */
    public static boolean looksLikeUrl( final String text ) {
        boolean urlLike = false;
        if( text != null && !text.equals( "" ) &&
                ( text.toLowerCase( Locale.ENGLISH ).contains( "://" ) ||
                text.toLowerCase( Locale.ENGLISH ).contains( "." ) ) ) {
            urlLike = true;
        }
        return urlLike;
    }

    /**
     * False only when startActivity throws, for example when no app handles the parsed URI; true
     * means the intent was dispatched, not that a page opened.
     */
    public static boolean openUrl( final String url, final Context context ) {
        try {
            context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Overwrites the file with the text encoded in the platform default charset; an IOException is
     * only printed, so callers must check the result themselves.
     */
    public static void writeFile( final String tempPath, final String content ) {
        try( final FileOutputStream fos = new FileOutputStream( new File( tempPath ) ) ) {
            fos.write( content.getBytes() );

        } catch( final IOException ex ) {
            ex.printStackTrace();
        }
    }
}
