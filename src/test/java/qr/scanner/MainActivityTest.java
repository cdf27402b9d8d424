/*
 * Exercises the main screen under Robolectric: the grid of stored texts, the item menu, search,
 * the navigation drawer, the scanner round trip, back handling and the ad slot. Each test seeds
 * ScanStorage before launch, so the list is in place when the activity is set up. It then drives
 * views, menus and intents and checks storage, the grid, the clipboard, toasts or the next started
 * intent. Menu entries are chosen by position, so their order is part of what these tests pin: 0
 * copy, 1 open, 2 mail, 3 web search, 4 share, 5 SMS, 6 delete, 7 generate, 8 translate.
 */
package qr.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept from the latest launch so tests can deliver new intents to the same activity, as the
     * search tests do.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Saves each text through a fresh ScanStorage before building the activity, so texts are
     * stored in the given order and duplicates or empty texts follow saveItem's rules.
     */
    private MainActivity launch( final Intent intent, final String... texts ) {
        for (String text : texts)
            new ScanStorage( app ).saveItem( text );
        controller = Robolectric.buildActivity( MainActivity.class, intent ).setup();
        return controller.get();
    }

    private MainActivity launch( final String... texts ) {
        return launch( new Intent( app, MainActivity.class ), texts );
    }

    private static GridView grid( final Activity activity ) {
        return activity.findViewById( R.id.item_list );
    }

    /**
     * Builds each cell from the adapter instead of reading the grid's children, so it works
     * whether or not rows were laid out. The count comes from the grid, so a filter shrinks it.
     */
    private static List<String> shown( final Activity activity ) {
        String[] texts = new String[grid( activity ).getCount()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = ( (TextView) cell( activity, i ).findViewById( R.id.title ) ).getText().toString();
        return Arrays.asList( texts );
    }

    /**
     * Asks the adapter for a new view with no recycled one. That is enough for reading a title or
     * for passing as the clicked view.
     */
    private static View cell( final Activity activity, final int position ) {
        GridView grid = grid( activity );
        return grid.getAdapter().getView( position, null, grid );
    }

    /** Taps grid item {@code position}, then the item menu's entry {@code action}. */
    private static void itemAction( final Activity activity, final int position, final int action ) {
        grid( activity ).performItemClick( cell( activity, position ), position, position );
        chooseInMenu( action );
    }

    private static void chooseInMenu( final int action ) {
        // Expects the item menu to be the latest dialog, with exactly nine entries. It clicks the
        // entry at the given position, then runs the main looper so anything the click posts runs
        // before the caller checks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue( dialog.isShowing() );
        ListView list = dialog.getListView();
        assertEquals( 9, list.getAdapter().getCount() );
        list.performItemClick( list.getAdapter().getView( action, null, list ), action, action );
        shadowOf( Looper.getMainLooper() ).idle();
    }

    private static Intent nextStarted( final Activity activity ) {
        // Pops the oldest started intent not yet taken, so each check has to follow the action
        // that started it.
        return shadowOf( activity ).getNextStartedActivity();
    }

    private String clipboard() {
        ClipboardManager manager = (ClipboardManager) app.getSystemService( Context.CLIPBOARD_SERVICE );
        return manager.getPrimaryClip().getItemAt( 0 ).getText().toString();
    }

    private static void assertView( final Intent intent, final String uri ) {
        assertEquals( Intent.ACTION_VIEW, intent.getAction() );
        assertEquals( uri, intent.getDataString() );
    }

    private static void assertChooser( final Intent intent, final String action, final String text ) {
        // A chooser wraps the real intent in EXTRA_INTENT, so the action and text are checked on
        // that inner intent.
        assertEquals( Intent.ACTION_CHOOSER, intent.getAction() );
        Intent inner = intent.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( action, inner.getAction() );
        assertEquals( text, inner.getStringExtra( Intent.EXTRA_TEXT ) );
    }

    private static void assertScanStarted( final Activity activity ) {
        // The scanner is started for a result, so its intent is taken from the for-result queue
        // rather than through nextStarted.
        Intent scan = shadowOf( activity ).getNextStartedActivityForResult().intent;
        assertEquals( CustomScannerActivity.class.getName(), scan.getComponent().getClassName() );
    }

    private static void navigate( final Activity activity, final int item ) {
        NavigationView nav = activity.findViewById( R.id.nav_view );
        nav.getMenu().performIdentifierAction( item, 0 );
    }

    @Test
    public void mainScreenShowsStoredTextsInOrderOrTheEmptyView() {
        // With nothing stored, the empty-view container is visible; once items exist it is gone.
        assertEquals( View.VISIBLE, launch().findViewById( R.id.container ).getVisibility() );

        MainActivity activity = launch( "first", "second" );
        assertEquals( Arrays.asList( "first", "second" ), shown( activity ) );
        assertEquals( View.GONE, activity.findViewById( R.id.container ).getVisibility() );
    }

    @Test
    public void buttonActionDrawerAndLaunchIntentStartTheScanner() {
        MainActivity activity = launch();
        activity.findViewById( R.id.scan ).performClick();
        assertScanStarted( activity );

        Toolbar toolbar = activity.findViewById( R.id.toolbar );
        toolbar.getMenu().performIdentifierAction( R.id.action_scan, 0 );
        assertScanStarted( activity );

        navigate( activity, R.id.nav_qr );
        assertScanStarted( activity );

        // A VIEW intent whose data is scanqr starts the scanner at launch, with no click.
        assertScanStarted( launch( new Intent( Intent.ACTION_VIEW, Uri.parse( "scanqr" ), app, MainActivity.class ) ) );
    }

    @Test
    public void scanResultIsStoredOnceShownAndToasted() {
        MainActivity activity = launch( "old" );
        activity.findViewById( R.id.scan ).performClick();
        Intent request = shadowOf( activity ).getNextStartedActivityForResult().intent;

        // The scanned text travels in the SCAN_RESULT extra.
        Intent result = new Intent().putExtra( "SCAN_RESULT", "new" );
        shadowOf( activity ).receiveResult( request, Activity.RESULT_OK, result );
        assertEquals( "Scanned: new", ShadowToast.getTextOfLatestToast() );
        assertEquals( Arrays.asList( "old", "new" ), new ScanStorage( app ).getItemTexts() );
        assertEquals( Arrays.asList( "old", "new" ), shown( activity ) );

        // Scanning a text that is already stored leaves the list unchanged, so the one-copy rule
        // also holds for scans.
        shadowOf( activity ).receiveResult( request, Activity.RESULT_OK, new Intent().putExtra( "SCAN_RESULT", "old" ) );
        assertEquals( Arrays.asList( "old", "new" ), new ScanStorage( app ).getItemTexts() );

        // A cancelled result shows the cancelled toast.
        shadowOf( activity ).receiveResult( request, Activity.RESULT_CANCELED, new Intent() );
        assertEquals( app.getString( R.string.cancelled ), ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void itemMenuCopiesOpensAndSends() {
        MainActivity activity = launch( "example.com", "plain words" );

        // Entry 0 copies the tapped text to the clipboard.
        itemAction( activity, 1, 0 );
        assertEquals( "plain words", clipboard() );

        // Entry 1 opens URL-like text as it is and runs a web search for anything else, with
        // spaces percent-encoded as %20.
        itemAction( activity, 0, 1 );
        assertView( nextStarted( activity ), "example.com" );
        itemAction( activity, 1, 1 );
        assertView( nextStarted( activity ), "https://google.com/search?q=plain%20words" );

        // Entry 2 wraps a mail send in a chooser, and the inner intent carries the mail MIME type.
        itemAction( activity, 1, 2 );
        Intent mail = nextStarted( activity );
        assertChooser( mail, Intent.ACTION_SEND, "plain words" );
        assertEquals( "message/rfc822", ( (Intent) mail.getParcelableExtra( Intent.EXTRA_INTENT ) ).getType() );

        // Entry 3 runs a web search even when the text looks like a URL.
        itemAction( activity, 0, 3 );
        assertView( nextStarted( activity ), "https://google.com/search?q=example.com" );

        itemAction( activity, 1, 4 );
        assertChooser( nextStarted( activity ), Intent.ACTION_SEND, "plain words" );

        // Entry 8 opens the translator with the text as its query; entry 7 below passes the text
        // to the generator in its QR extra.
        itemAction( activity, 1, 8 );
        assertView( nextStarted( activity ), "https://translate.google.com?q=plain%20words" );

        itemAction( activity, 1, 7 );
        Intent gen = nextStarted( activity );
        assertEquals( GenActivity.class.getName(), gen.getComponent().getClassName() );
        assertEquals( "plain words", gen.getStringExtra( "QR" ) );
    }

    @Test
    public void smsIsSentWhenAnAppTakesIt() {
        // Robolectric resolves no activity for a SENDTO intent unless one is registered, so a fake
        // SMS app is added before launch to let the send go ahead.
        Intent sms = new Intent( Intent.ACTION_SENDTO, Uri.parse( "smsto:" ) );
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "sms.app.Send";
        smsApp.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf( app.getPackageManager() ).addResolveInfoForIntent( sms, smsApp );
        MainActivity activity = launch( "hello" );

        // Entry 5 sends the text as the sms_body extra of a SENDTO intent.
        itemAction( activity, 0, 5 );
        Intent sent = nextStarted( activity );
        assertEquals( Intent.ACTION_SENDTO, sent.getAction() );
        assertEquals( "hello", sent.getStringExtra( "sms_body" ) );
    }

    @Test
    public void deleteRemovesTheTappedItemFromStorageAndGrid() {
        MainActivity activity = launch( "a", "b", "c" );
        // Entry 6 on position 1 deletes the middle item, b, from both storage and the grid.
        itemAction( activity, 1, 6 );
        assertEquals( Arrays.asList( "a", "c" ), new ScanStorage( app ).getItemTexts() );
        assertEquals( Arrays.asList( "a", "c" ), shown( activity ) );

        // From a filtered grid or a search intent, the chosen text is deleted, not the entry at
        // the same position in storage.
        activity.onQueryTextChange( "c" );
        // After filtering to c, grid position 0 is c while storage position 0 is a, and only c
        // must go.
        itemAction( activity, 0, 6 );
        assertEquals( Arrays.asList( "a" ), new ScanStorage( app ).getItemTexts() );
        assertEquals( Arrays.asList(), shown( activity ) );

        // b is stored again, and the search intent for b opens its menu directly, so entry 6 is
        // chosen without a tap.
        new ScanStorage( app ).saveItem( "b" );
        controller.newIntent( new Intent( Intent.ACTION_SEARCH ).putExtra( SearchManager.QUERY, "b" ) );
        chooseInMenu( 6 );
        assertEquals( Arrays.asList( "a" ), new ScanStorage( app ).getItemTexts() );
    }

    @Test
    public void longPressCopiesTheText() {
        MainActivity activity = launch( "a", "b" );
        GridView grid = grid( activity );
        // The long-press listener must consume the event by returning true; it copies the text and
        // shows the clipboard toast.
        assertTrue( grid.getOnItemLongClickListener().onItemLongClick( grid, cell( activity, 1 ), 1, 1 ) );
        assertEquals( "b", clipboard() );
        assertEquals( app.getString( R.string.clipboard ), ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void searchViewFiltersTheGridAsYouType() {
        MainActivity activity = launch( "Apple pie", "banana", "pineapple" );
        Toolbar toolbar = activity.findViewById( R.id.toolbar );
        SearchView search = (SearchView) toolbar.getMenu().findItem( R.id.action_search ).getActionView();
        assertNotNull( search );

        // Matching ignores case and looks for substrings: APPLE matches Apple pie and pineapple
        // but not banana. An empty query brings back every item in stored order.
        search.setQuery( "APPLE", false );
        assertEquals( Arrays.asList( "Apple pie", "pineapple" ), shown( activity ) );
        search.setQuery( "", false );
        assertEquals( Arrays.asList( "Apple pie", "banana", "pineapple" ), shown( activity ) );
    }

    @Test
    public void searchIntentOpensTheMenuOfTheFirstMatch() {
        launch( "banana", "Hello World", "hello again" );
        // Hello World is the first stored text containing Hello, so its menu opens and copy puts
        // it on the clipboard.
        controller.newIntent( new Intent( Intent.ACTION_SEARCH ).putExtra( SearchManager.QUERY, "Hello" ) );
        chooseInMenu( 0 );
        assertEquals( "Hello World", clipboard() );
    }

    @Test
    public void drawerItemsOpenTheirScreensAndPages() {
        MainActivity activity = launch();
        navigate( activity, R.id.nav_gen );
        assertEquals( GenActivity.class.getName(), nextStarted( activity ).getComponent().getClassName() );
        navigate( activity, R.id.nav_rate );
        // The rate and more-apps entries open market links for this package and the developer id,
        // as on a device with the standard store.
        assertView( nextStarted( activity ), "market://details?id=qr.scanner" );
        navigate( activity, R.id.nav_homepage );
        assertView( nextStarted( activity ), "https://homepage.example" );
        navigate( activity, R.id.nav_web );
        assertView( nextStarted( activity ), "market://dev?id=DEVELOPER_ID" );
        navigate( activity, R.id.nav_exit );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void drawerClearAllEmptiesStorageAndGrid() {
        MainActivity activity = launch( "a", "b" );
        // Clear empties storage and the grid together, so the adapter has to be refreshed as well.
        navigate( activity, R.id.nav_clear );
        assertTrue( new ScanStorage( app ).getItemTexts().isEmpty() );
        assertEquals( 0, grid( activity ).getCount() );
    }

    @Test
    public void drawerSaveWritesAllTextsToQrcodesTxt() throws Exception {
        MainActivity activity = launch( "abc", "def" );
        // Save writes the texts back to back with no separator, so abc and def become abcdef.
        navigate( activity, R.id.nav_save );
        File file = new File( Environment.getExternalStorageDirectory(), "qrcodes.txt" );
        assertEquals( "abcdef", new String( Files.readAllBytes( file.toPath() ) ) );
        assertEquals( app.getString( R.string.saved ), ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void backClosesTheDrawerAndTwoPressesWithinTwoSecondsLeave() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById( R.id.drawer_layout );
        // The drawer is opened without animation, so it is open at once. Closing it on back still
        // slides, which is why the idle and computeScroll steps below are needed.
        drawer.openDrawer( GravityCompat.START, false );
        activity.onBackPressed();
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        drawer.computeScroll(); // the frame that ends the closing slide
        shadowOf( Looper.getMainLooper() ).idle();
        assertFalse( drawer.isDrawerOpen( GravityCompat.START ) );
        assertFalse( activity.isFinishing() );

        // With the drawer closed, a first back only shows the exit hint.
        activity.onBackPressed();
        assertEquals( app.getString( R.string.backmessage ), ShadowToast.getTextOfLatestToast() );
        // 2.1 seconds pass, more than the two-second window, so the next back counts as a new
        // first press.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 2100 ) );
        activity.onBackPressed();
        assertFalse( activity.isFinishing() );

        // This press comes right after the previous one, inside the window, and finishes the
        // activity.
        activity.onBackPressed();
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void generateqrLaunchIntentOpensTheGenerator() {
        MainActivity activity = launch( new Intent( Intent.ACTION_VIEW, Uri.parse( "generateqr" ), app, MainActivity.class ) );
        assertEquals( GenActivity.class.getName(), nextStarted( activity ).getComponent().getClassName() );
    }

    @Test
    public void adViewShowsOnlineAndGivesWayToTheStaticBannerWhenNoAdLoads() {
        // Network ads need the INTERNET permission, which is granted here, on a standard device.
        shadowOf( app ).grantPermissions( Manifest.permission.INTERNET );
        MainActivity activity = launch();
        AdView adView = activity.findViewById( R.id.adView );
        View staticBanner = activity.findViewById( R.id.adStatic );
        assertEquals( View.VISIBLE, adView.getVisibility() );
        assertEquals( View.GONE, staticBanner.getVisibility() );

        // A failed load hides the ad view and shows the static banner in its place.
        adView.getAdListener().onAdFailedToLoad( 3 );
        assertEquals( View.GONE, adView.getVisibility() );
        assertEquals( View.VISIBLE, staticBanner.getVisibility() );
    }

    @Test
    public void staticBannerStaysOfflineOrOnAmazonAndOpensTheStorePage() {
        shadowOf( app ).grantPermissions( Manifest.permission.INTERNET );
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService( Context.CONNECTIVITY_SERVICE );
        // With no active network, no ad listener is set, the static banner shows, and tapping it
        // opens another app's store page.
        shadowOf( connectivity ).setActiveNetworkInfo( null );
        MainActivity activity = launch();
        assertEquals( View.VISIBLE, activity.findViewById( R.id.adStatic ).getVisibility() );
        assertNull( ( (AdView) activity.findViewById( R.id.adView ) ).getAdListener() );
        activity.findViewById( R.id.adStatic ).performClick();
        assertView( nextStarted( activity ), "market://details?id=cloud.manager" );
    }

    @Test
    public void amazonDevicesKeepTheStaticBannerAndUseTheAmazonStore() {
        shadowOf( app ).grantPermissions( Manifest.permission.INTERNET );
        // An Amazon maker makes the device non-standard, so network ads are skipped and every
        // store link switches to the Amazon store, including the rate and more-apps entries.
        ShadowBuild.setManufacturer( "Amazon" );
        MainActivity activity = launch();
        assertEquals( View.VISIBLE, activity.findViewById( R.id.adStatic ).getVisibility() );
        assertEquals( View.GONE, activity.findViewById( R.id.adView ).getVisibility() );
        activity.findViewById( R.id.adStatic ).performClick();
        assertView( nextStarted( activity ), "http://www.amazon.com/gp/mas/dl/android?p=cloud.manager" );

        navigate( activity, R.id.nav_rate );
        assertView( nextStarted( activity ), "http://www.amazon.com/gp/mas/dl/android?p=qr.scanner" );
        navigate( activity, R.id.nav_web );
        assertView( nextStarted( activity ), "http://www.amazon.com/gp/mas/dl/android?p=qr.scanner&showAll=1" );
    }
}
