/*
 * Checks the scanner screen under Robolectric, where there is no camera. The first test runs the
 * full lifecycle from create to destroy and checks that Up returns OK. The second toggles the
 * torch state from the menu and from the on-screen button. Private state is read through
 * reflection, so renaming the flashOn or captureManager fields breaks these tests.
 */
package qr.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomScannerActivityTest {

    private static boolean flashOn( final CustomScannerActivity activity ) {
        // getField returns a generic type, so the result unboxes to boolean here.
        return ReflectionHelpers.getField( activity, "flashOn" );
    }

    @Test
    public void scannerRunsThroughItsLifecycleAndUpReturnsOk() {
        ActivityController<CustomScannerActivity> controller = Robolectric.buildActivity( CustomScannerActivity.class ).setup();
        CustomScannerActivity activity = controller.get();
        assertNotNull( (DecoratedBarcodeView) activity.findViewById( R.id.zxing_barcode_scanner ) );
        assertNotNull( ReflectionHelpers.getField( activity, "captureManager" ) );
        activity.findViewById( R.id.capture ).performClick(); // no camera here: no frame comes

        assertTrue( shadowOf( activity ).clickMenuItem( android.R.id.home ) );
        assertTrue( activity.isFinishing() );
        assertEquals( Activity.RESULT_OK, shadowOf( activity ).getResultCode() );
        // Runs the remaining lifecycle steps after finish, so teardown also happens without a
        // camera.
        controller.pause().stop().destroy();
    }

    @Test
    public void flashMenuItemAndButtonSwitchTheTorch() {
        CustomScannerActivity activity = Robolectric.buildActivity( CustomScannerActivity.class ).setup().get();
        // Each menu click flips flashOn, so two clicks return it to off.
        shadowOf( activity ).clickMenuItem( R.id.action_flash );
        assertTrue( flashOn( activity ) );
        shadowOf( activity ).clickMenuItem( R.id.action_flash );
        assertFalse( flashOn( activity ) );

        // The button leaves flashOn to the view's torch callbacks.
        activity.findViewById( R.id.switch_flashlight ).performClick();
        assertTrue( flashOn( activity ) );
        activity.findViewById( R.id.switch_flashlight ).performClick();
        assertFalse( flashOn( activity ) );
    }
}
