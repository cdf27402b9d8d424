/*
 * Drives the about screen end to end under Robolectric. The drawer's About entry in MainActivity
 * starts an intent, that intent builds AboutActivity, and the test then checks its version, title
 * and Up handling.
 */
package qr.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void drawerAboutOpensTheNameAndVersionAndUpCloses() {
        MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
        ( (NavigationView) main.findViewById( R.id.nav_view ) ).getMenu().performIdentifierAction( R.id.nav_about, 0 );
        Intent started = shadowOf( main ).getNextStartedActivity();

        AboutActivity about = Robolectric.buildActivity( AboutActivity.class, started ).setup().get();
        // The expected text is the version name that the test build's package reports.
        assertEquals( "1.0", ( (TextView) about.findViewById( R.id.textVersion ) ).getText().toString() );
        assertEquals( about.getString( R.string.app_name ), about.getSupportActionBar().getTitle() );

        // The home item goes through onOptionsItemSelected, whose finish call marks the activity
        // as finishing.
        shadowOf( about ).clickMenuItem( android.R.id.home );
        assertTrue( about.isFinishing() );
    }
}
