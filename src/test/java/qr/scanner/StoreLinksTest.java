/*
 * Tests StoreLinks' device detection, driven by the Build fields that ShadowBuild overrides. It
 * also tests the fallback from market links to web pages when no store app handles them, and
 * AppUtils.looksLikeUrl.
 */
package qr.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

    /** A device without a store app: market: links find no activity, web links open. */
    private static class NoStoreContext extends ContextWrapper {
        final List<String> opened = new ArrayList<>();

        NoStoreContext() {
            super( RuntimeEnvironment.getApplication() );
        }

        @Override
        public void startActivity( final Intent intent ) {
            // Throwing for market links makes the StoreLinks methods retry with web links, which
            // are recorded here instead of started.
            if ("market".equals( intent.getScheme() ))
                throw new ActivityNotFoundException();
            opened.add( intent.getDataString() );
        }
    }

    @Test
    public void devicesAreToldApartByMakerModelAndBrand() {
        // Robolectric's default Build values count as a standard device.
        assertTrue( StoreLinks.isStandardDevice() );

        ShadowBuild.setManufacturer( "Amazon" );
        assertTrue( StoreLinks.isAmazonKindle() );
        assertFalse( StoreLinks.isStandardDevice() );

        // Once the maker is no longer Amazon, the model alone decides: KFTHWI counts as a Kindle,
        // and AFTMM as a Fire TV, which is an Amazon device but not a Kindle.
        ShadowBuild.setManufacturer( "unknown" );
        ShadowBuild.setModel( "KFTHWI" );
        assertTrue( StoreLinks.isAmazonKindle() );
        ShadowBuild.setModel( "AFTMM" );
        assertTrue( StoreLinks.isFireTv() );
        assertTrue( StoreLinks.isAmazonDevice() );
        assertFalse( StoreLinks.isAmazonKindle() );
        // The model check is case-sensitive, so lower-case aftmm counts as a standard device
        // again.
        ShadowBuild.setModel( "aftmm" );
        assertTrue( StoreLinks.isStandardDevice() );

        ShadowBuild.setBrand( "BlackBerry" );
        assertTrue( StoreLinks.isBlackBerry() );
        assertFalse( StoreLinks.isStandardDevice() );
    }

    @Test
    public void withoutAStoreAppTheWebPagesOpen() {
        NoStoreContext context = new NoStoreContext();
        // An empty package name still opens the details page for this app's own package. An empty
        // developer id opens nothing and returns false, so only two links are recorded.
        assertTrue( StoreLinks.openStoreDetails( context, "" ) );
        assertTrue( StoreLinks.openDeveloperPage( context, "DEV" ) );
        assertFalse( StoreLinks.openDeveloperPage( context, "" ) );
        assertEquals( List.of( "http://play.google.com/store/apps/details?id=qr.scanner",
                               "http://play.google.com/store/apps/dev?id=DEV" ), context.opened );
    }

    @Test
    public void textWithASchemeOrADotLooksLikeAUrl() {
        // A scheme separator or a dot is enough: ftp and example.com pass, while spaced words, an
        // empty string and null do not.
        assertTrue( AppUtils.looksLikeUrl( "ftp://host" ) );
        assertTrue( AppUtils.looksLikeUrl( "example.com" ) );
        assertFalse( AppUtils.looksLikeUrl( "plain words" ) );
        assertFalse( AppUtils.looksLikeUrl( "" ) );
        assertFalse( AppUtils.looksLikeUrl( null ) );
    }
}
