/*
 * Copies plain text to the system clipboard, using the older text clipboard service below API
 * level 11 (Honeycomb) and a ClipData clip from then on.
 */
package qr.scanner;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardHelper {

    /**
     * Returns false only when an exception is thrown; a null clipboard service skips the copy but
     * still returns true, and the clip carries no label.
     */
    static boolean copyToClipboard( final Context context, final String text ) {
        try {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
                final ClipboardManager manager = (ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );
                if( manager != null ) {
                    manager.setText( text );
                }
            } else {
                final android.content.ClipboardManager manager = (android.content.ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );
                final ClipData clip = ClipData.newPlainText( null, text );
                if( manager != null ) {
                    manager.setPrimaryClip(clip)  ;
                }
            }
        } catch( final Exception ex ) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
