/*
 * Tests the QR generator by decoding what it actually draws: the bitmap in the image view is read
 * back with the zxing reader and compared with the input text. The tests cover launch extras,
 * redraw on edits, saving and sharing a PNG through the toolbar menu, and text that cannot be
 * encoded.
 */
package qr.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GenActivityTest {

    /**
     * A null text leaves the extra out, which the default-text test relies on.
     */
    private static GenActivity launch( final String text ) {
        Intent intent = new Intent( RuntimeEnvironment.getApplication(), GenActivity.class );
        if (text != null)
            intent.putExtra( "QR", text );
        return Robolectric.buildActivity( GenActivity.class, intent ).setup().get();
    }

    /**
     * Assumes the image view holds a BitmapDrawable; when encoding fails there is no drawable, so
     * the failure test checks the drawable directly instead.
     */
    private static Bitmap shownImage( final GenActivity activity ) {
        return ( (BitmapDrawable) ( (ImageView) activity.findViewById( R.id.imageView ) ).getDrawable() ).getBitmap();
    }

    /**
     * Copies the ARGB pixels with a stride equal to the width into a luminance source, binarizes
     * them and runs the QR reader, which throws if it finds no code.
     */
    private static String decode( final Bitmap bitmap ) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels( pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight() );
        RGBLuminanceSource source = new RGBLuminanceSource( bitmap.getWidth(), bitmap.getHeight(), pixels );
        return new QRCodeReader().decode( new BinaryBitmap( new HybridBinarizer( source ) ) ).getText();
    }

    @Test
    public void textIsShownAsAQrImageAndRedrawnWhenEdited() throws Exception {
        GenActivity activity = launch( "https://example.com" );
        assertEquals( "https://example.com", decode( shownImage( activity ) ) );

        ( (EditText) activity.findViewById( R.id.qrtext ) ).setText( "edited" );
        assertEquals( "edited", decode( shownImage( activity ) ) );
    }

    @Test
    public void withoutExtraTheDefaultTextIsShown() throws Exception {
        assertEquals( "QR code", decode( shownImage( launch( null ) ) ) );
    }

    @Test
    public void saveWritesAPngToPicturesAndShareSendsIt() {
        GenActivity activity = launch( "save me" );
        File pictures = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
        // The directory is made before saving and afterwards must hold exactly one new PNG.
        pictures.mkdirs();

        shadowOf( activity ).clickMenuItem( R.id.action_gen );
        File[] saved = pictures.listFiles();
        assertEquals( 1, saved.length );
        assertTrue( saved[0].getName().endsWith( ".png" ) );
        assertTrue( ShadowToast.getTextOfLatestToast().startsWith( activity.getString( R.string.saved ) ) );

        shadowOf( activity ).clickMenuItem( R.id.action_share );
        Intent chooser = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
        Uri stream = ( (Intent) chooser.getParcelableExtra( Intent.EXTRA_INTENT ) ).getParcelableExtra( Intent.EXTRA_STREAM );
        // The image is shared as a file URI whose path points at an existing file.
        assertEquals( "file", stream.getScheme() );
        assertTrue( new File( stream.getPath() ).exists() );
        assertEquals( "image/png", ( (Intent) chooser.getParcelableExtra( Intent.EXTRA_INTENT ) ).getType() );
    }

    @Test
    public void textThatCantBeEncodedLeavesNoCodeToSaveOrShare() {
        // An empty string cannot be encoded, so saving shows the error toast instead of writing a
        // file.
        GenActivity activity = launch( "" );
        shadowOf( activity ).clickMenuItem( R.id.action_gen );
        assertEquals( activity.getString( R.string.error ), ShadowToast.getTextOfLatestToast() );

        EditText text = activity.findViewById( R.id.qrtext );
        text.setText( "short" );
        // A valid code is drawn first. Text too long to encode must then clear it, so sharing
        // cannot fall back to the earlier image.
        text.setText( "x".repeat( 3000 ) );
        assertNull( ( (ImageView) activity.findViewById( R.id.imageView ) ).getDrawable() );
        // Clears toasts and started intents so the checks below see only what the share click
        // produced.
        ShadowToast.reset();
        shadowOf( activity ).clearNextStartedActivities();
        shadowOf( activity ).clickMenuItem( R.id.action_share );
        assertEquals( activity.getString( R.string.error ), ShadowToast.getTextOfLatestToast() );
        assertNull( shadowOf( activity ).getNextStartedActivity() );
    }
}
