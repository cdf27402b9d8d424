/*
 * Pins ScanStorage's persistence rules. Typed settings and the text list survive a new instance
 * and are wiped together by clearAll. The list keeps each non-empty text once, in insertion order,
 * and removes by position. Missing or malformed stored data reads as an empty list.
 */
package qr.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanStorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSurviveANewStorageAndClearAllWipesThemWithTheList() {
        ScanStorage storage = new ScanStorage( app );
        storage.putInt( "count", 3 );
        storage.putString( "name", "value" );
        storage.putBoolean( "flag", true );
        storage.saveItem( "text" );

        ScanStorage again = new ScanStorage( app );
        assertEquals( Integer.valueOf( 3 ), again.getIntPref( "count", 0 ) );
        assertEquals( "value", again.getStringPref( "name", "none" ) );
        // There is no boolean getter, so the flag is read straight from the package-named
        // preferences, which shows where the default constructor writes.
        assertTrue( app.getSharedPreferences( app.getPackageName(), Context.MODE_PRIVATE ).getBoolean( "flag", false ) );

        again.clearAll();
        assertEquals( Integer.valueOf( 0 ), storage.getIntPref( "count", 0 ) );
        assertEquals( "none", storage.getStringPref( "name", "none" ) );
        assertFalse( app.getSharedPreferences( app.getPackageName(), Context.MODE_PRIVATE ).contains( "flag" ) );
        assertTrue( storage.getItemTexts().isEmpty() );
    }

    @Test
    public void aSettingOfAnotherTypeReadsAsTheDefault() {
        // The second argument selects another preferences file. A string under an int key yields
        // the default 7 instead of throwing.
        ScanStorage storage = new ScanStorage( app, "other" );
        storage.putString( "count", "three" );
        assertEquals( Integer.valueOf( 7 ), storage.getIntPref( "count", 7 ) );
    }

    @Test
    public void textsAreKeptOnceInOrderWithoutEmptyOnes() {
        ScanStorage storage = new ScanStorage( app );
        storage.saveItem( "a" );
        storage.saveItem( "b" );
        // The repeated a, the empty string and null are all skipped, which leaves a then b.
        storage.saveItem( "a" );
        storage.saveItem( "" );
        storage.saveItem( null );
        assertEquals( Arrays.asList( "a", "b" ), storage.getItemTexts() );
        // loadItems gives one map per entry, with the text under key_text, in the same order as
        // getItemTexts.
        assertEquals( "b", storage.loadItems( false ).get( 1 ).get( "key_text" ) );
    }

    @Test
    public void removeTakesThePositionAndIgnoresOneOutsideTheList() {
        ScanStorage storage = new ScanStorage( app );
        for (String text : new String[] { "a", "b", "c" })
            storage.saveItem( text );
        storage.removeItem( 1 );
        assertEquals( Arrays.asList( "a", "c" ), storage.getItemTexts() );
        // Position 5 is past the end of the two-item list and changes nothing.
        storage.removeItem( 5 );
        assertEquals( Arrays.asList( "a", "c" ), storage.getItemTexts() );
    }

    @Test
    public void aMissingOrMalformedListReadsAsEmpty() {
        ScanStorage storage = new ScanStorage( app );
        assertEquals( Collections.emptyList(), storage.getItemTexts() );

        // Writes a truncated list under the Arrays key to check that both readers return an empty
        // list when parsing fails.
        app.getSharedPreferences( app.getPackageName(), Context.MODE_PRIVATE ).edit().putString( "Arrays", "[\"a\", broken" ).commit();
        assertEquals( Collections.emptyList(), storage.getItemTexts() );
        assertTrue( storage.loadItems( false ).isEmpty() );
    }
}
