/*
 * Main screen that lists saved scan texts in a grid and launches scans, the generator, store pages
 * and sharing actions. Scans start through the ZXing IntentIntegrator with a custom capture
 * activity; the result comes back in onActivityResult, is saved through ScanStorage and appended
 * to items, the list the grid's SimpleAdapter holds. The items list and the adapter are shared
 * state: setupList must build them before anything adds, removes or filters entries, and every
 * change edits items in place and then notifies the adapter. A tap on a grid cell opens an action
 * menu for its text, a long press copies it, and typing a search query refilters items from
 * storage.
 */
package qr.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener {

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        if (intent != null) {
            final IntentResult result = IntentIntegrator.parseActivityResult ( requestCode, resultCode, intent );
            if (result != null) {
                try {
                    final Toast toast;
                    if (result.getContents () == null) {
                        Log.d ( "MainActivity", "Cancelled scan" );
                        toast = Toast.makeText ( this, getString ( R.string.cancelled ), Toast.LENGTH_LONG );
                    } else {
                        Log.d ( "MainActivity", "Scanned" );
                        addScanResult ( result.getContents () );
                        toast = Toast.makeText ( this, getString ( R.string.scanned ) + " " + result.getContents (), Toast.LENGTH_LONG );
                    }

                    toast.show ();
                } catch (final Throwable e) {
                    AppUtils.showToast ( this, e.getMessage () );
                }
            } else {
                super.onActivityResult ( requestCode, resultCode, intent );
            }
        }
    }

    /**
     * Saves the text, then appends a row with the same two keys the adapter binds, so the grid
     * shows it without reloading storage. Requires setupList to have run, because items and
     * adapter must be non-null.
     */
    private void addScanResult( final String text ) {
        ScanStorage itemStorage = new ScanStorage ( this );
        itemStorage.saveItem ( text );

        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put ( "key_image", R.mipmap.ic_launcher );
        map.put ( "key_text", text );
        // Appending keeps the list in the same order as storage.
        items.add ( map );

        adapter.notifyDataSetChanged ();
    }

    /**
     * The list object the SimpleAdapter displays; it must be edited in place, because the adapter
     * keeps this reference and assigning a new list would not change the grid.
     */
    ArrayList<HashMap<String, Object>> items;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set
     * finishes the activity.
     */
    private boolean backPressedOnce;

    /**
     * The View argument is not used; this only forwards to startScan.
     */
    public void Scan( final View v ) {
        startScan ();
    }

    /**
     * Accepts every barcode format, turns off the beep and leaves orientation unlocked. If no
     * activity can handle the scan intent, a toast reports that no scanner is available.
     */
    private void startScan() {
        final IntentIntegrator integrator;
        try {
            integrator = new IntentIntegrator ( this );
            integrator.setDesiredBarcodeFormats ( IntentIntegrator.ALL_CODE_TYPES );
            integrator.setPrompt ( getString ( R.string.qr ) );
            integrator.setBeepEnabled ( false );
            integrator.setOrientationLocked ( false );
            integrator.setCaptureActivity ( CustomScannerActivity.class );
            integrator.initiateScan ( );
        } catch (final ActivityNotFoundException e) {
            AppUtils.showToast ( getApplicationContext (), getString ( R.string.noscanner ) );
        }
    }

    /**
     * The three StoreLinks checks are tried in order and the first true one chooses which store
     * page opens.
     */
    public void Browse( final View v ) {
        if (StoreLinks.isAmazonKindle()) StoreLinks.openAmazonAppPage( MainActivity.this, "cloud.manager" );
        else if (StoreLinks.isBlackBerry())
            StoreLinks.openBlackBerryApp( MainActivity.this, "CLOUD_MANAGER_BLACKBERRY_APP_ID" );
        else StoreLinks.openStoreDetails( MainActivity.this, "cloud.manager" );
    }

    private SimpleAdapter adapter;
    /**
     * Holds the grid cell last tapped or long-pressed; both listeners overwrite it before reading
     * its title.
     */
    private View selectedView;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        // Order matters here: requestWindowFeature must run before setContentView or Android
        // throws, loadAds needs the inflated ad views, and setupList must build items before
        // handleLaunchIntent can start a scan whose result is added to it.
        super.onCreate ( savedInstanceState );

        requestWindowFeature ( Window.FEATURE_NO_TITLE );
        getWindow ( ).setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        AppUtils.applyVmPolicy ( );

        loadAds( this );

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close );

            drawer.setDrawerListener ( toggle );
            toggle.syncState ( );
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener ( this );
        }

        setupList ();

        handleLaunchIntent ();

        if( AppUtils.isTestMode() ) {
            if( items.size() == 0 )
                addScanResult ( "Test" );
        }
    }

    /**
     * Loads the stored texts into items and binds key_image to the thumbnail view and key_text to
     * the title view of each cell.
     */
    public void setupList() {
        ScanStorage itemStorage = new ScanStorage ( this );
        items = itemStorage.loadItems ( false );

        final GridView itemList = getItemList ();
        adapter = new SimpleAdapter(this, items, R.layout.item_list_content, new String[]{ "key_image", "key_text" }, new int[]{ R.id.thumbImage, R.id.title });
        if (itemList != null) {
            itemList.setAdapter( adapter );
            itemList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( final AdapterView<?> parent, final View v, final int position, final long id ) {
                    // The text is read from the tapped cell's title view, not from items at this
                    // position, so the menu always gets the text shown on screen; position is only
                    // logged.
                    String itemToOpen = null;
                    Log.d( "Position", String.valueOf( position ) );

                    selectedView = v;
                    if (selectedView != null) {
                        final TextView titleView = (TextView) selectedView.findViewById ( R.id.title );
                        if (titleView != null) {
                            itemToOpen = titleView.getText ( ).toString ( );
                            showItemMenu ( itemToOpen );
                        }
                    }
                }
            } );

            itemList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick( final AdapterView<?> parent, final View v, final int position, final long id ) {
                    String itemToOpen = null;
                    Log.d( "Position", String.valueOf( position ) );

                    selectedView = v;
                    if (selectedView != null) {
                        final TextView titleView = (TextView) selectedView.findViewById ( R.id.title );
                        if (titleView != null) {
                            itemToOpen = titleView.getText ( ).toString ( );
                            copyToClipboard ( itemToOpen );
                        }
                    }

                    return true;
                }
            } );
        }
    }

    /**
     * Opens an SMS composer with the message prefilled; the menu passes an empty number, so the
     * user picks the recipient. If no app resolves the intent, nothing happens.
     */
    public void sendSms( final String msg, final String phone ){
        final Intent sendIntent = new Intent( Intent.ACTION_SENDTO );
        sendIntent.setData( Uri.parse( "smsto:" + phone ) );
        sendIntent.putExtra( "sms_body", msg );
        if ( sendIntent.resolveActivity( getPackageManager() ) != null ) {
            startActivity( sendIntent );
        }
    }

    /**
     * The order of the labels array fixes the item index the dialog passes to onClick, so a label
     * moved here must be moved to the matching case below.
     */
    private void showItemMenu(final String text){
        final String[] labels= {getString( R.string.copyClipboard ),
                getString(R.string.openBrowser ),
                getString(R.string.sendMail ),
                getString(R.string.searchweb ),
                getString( R.string.share ),
                getString( R.string.sendSMS ),
                getString( R.string.delete ),
                getString( R.string.generateqr ),
                getString( R.string.translate )
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( R.string.app_name );
        builder.setIcon( R.mipmap.ic_launcher );

        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int item) {
                String url;
                Intent i;

                switch( item ) {
                    case 0:
                        copyToClipboard( text );
                        break;

                    case 1:
                        // Example: "example.com" is opened as it stands, while "hello world"
                        // becomes a search for "hello%20world", since Uri.encode percent-encodes
                        // the space.
                        if( AppUtils.looksLikeUrl( text ) )
                            url = text;
                        else
                            url = "https://google.com/search?q=" + Uri.encode( text );

                        AppUtils.openUrl( url, MainActivity.this );
                        break;

                    case 2:
                        // The message/rfc822 type limits the chooser to email apps; the recipient
                        // list holds one empty address, so the user must fill it in.
                        i = new Intent( Intent.ACTION_SEND );
                        i.setType( "message/rfc822" );
                        i.putExtra( Intent.EXTRA_EMAIL, new String[] { "" } );
                        i.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.qrcode ) );
                        i.putExtra( Intent.EXTRA_TEXT, text );
                        try {
                            startActivity( Intent.createChooser ( i, getString( R.string.sendbyMail ) ) );
                        } catch ( ActivityNotFoundException ex ) {
                            Toast.makeText( MainActivity.this, R.string.NoEmailClients, Toast.LENGTH_SHORT ).show();
                        }
                        break;

                    case 3:
                        url = "https://google.com/search?q=" + Uri.encode( text );
                        AppUtils.openUrl( url, MainActivity.this );
                        break;

                    case 4:
                        shareText( text );
                        break;

                    case 5:
                        sendSms( text, "" );
                        break;

                    case 6:
                        ScanStorage itemStorage = new ScanStorage( MainActivity.this );
                        // removeItem catches any exception raised while removing, so a failed
                        // removal in storage still lets the grid update below.
                        itemStorage.removeItem( itemStorage.getItemTexts().indexOf( text ) );

                        // Storage keeps each text once, so the text itself finds the entry, in
                        // storage and in the grid, whether the menu came from a filtered grid or
                        // from a search.
                        for( int index = items.size() - 1; index >= 0; index-- )
                            if( text.equals( items.get( index ).get( "key_text" ) ) )
                                items.remove( index );
                        adapter.notifyDataSetChanged();
                        break;

                    case 7:
                        openGeneratorWithText( text );
                        break;

                    // Case 8 after default is still reached, because a switch jumps straight to
                    // the matching label whatever its position.
                    default:
                        break;

                    case 8:
                        url = "https://translate.google.com?q=" + Uri.encode( text );
                        AppUtils.openUrl( url, MainActivity.this );
                        break;
                }
        }}).setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } );

        builder.show();
    }

    /**
     * Starts with the static banner shown and the AdView hidden, and swaps to the AdView only when
     * the listed checks pass. If that ad later fails to load, the listener swaps back to the
     * banner. An exception inside the try leaves the banner shown; the adStaticView lookup sits
     * outside it, so a missing view there throws to the caller.
     */
    public static void loadAds( final Activity activity ) {
        View adStaticView = activity.findViewById( R.id.adStaticView );
        adStaticView.setVisibility( View.VISIBLE );

        final AdView mAdView = (AdView) activity.findViewById( R.id.adView );
        final ImageButton adStaticBtn = (ImageButton) activity.findViewById( R.id.adStatic );

        try {
            mAdView.setVisibility(View.GONE);
            adStaticBtn.setVisibility(View.VISIBLE);

            // the static banner stays unless it yields and the device can load ads
            if( !new FetchProcess( activity, adStaticBtn ).shouldSkipAds() &&
                    AppUtils.isOnline( activity ) &&
                    AppUtils.hasPermission(Manifest.permission.INTERNET, activity ) ) {
                mAdView.setVisibility(View.VISIBLE);
                adStaticBtn.setVisibility(View.GONE);

                final AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice( "95D367376F97CAADE14870D6F3469189" )
                        .addTestDevice( "11A7B28D2BDDEFDD3881B5696EEEEE5C" )
                        .addTestDevice( "7761F80DBB11B5AEEE5436763417CCB3" )
                        .build();

                mAdView.loadAd ( adRequest );
                // The listener looks the views up again through the activity instead of using the
                // outer locals.
                mAdView.setAdListener( new AdListener() {
                    @Override
                    public void onAdFailedToLoad( final int err ) {
                        final AdView mAdView = (AdView) activity.findViewById( R.id.adView );
                        final View adStaticBtn = activity.findViewById( R.id.adStatic );

                        mAdView.setVisibility( View.GONE );
                        adStaticBtn.setVisibility( View.VISIBLE );
                    }
                } );
            }
        } catch( Exception ex ) {
            mAdView.setVisibility(View.GONE);
            adStaticBtn.setVisibility(View.VISIBLE);
            ex.printStackTrace();
        }
    }

    private void showAbout() {
        final Intent i = new Intent( this, AboutActivity.class );
        startActivity( i );
    }

    @Override
    public boolean onNavigationItemSelected( final MenuItem item ) {
        String url = null;

        // Handle navigation view item clicks here.
        final int id = item.getItemId();

        if (id == R.id.nav_qr) {
            startScan ();

        } else if (id == R.id.nav_gen) {
            openGenerator ();

        } else if (id == R.id.nav_rate) {
            if (StoreLinks.isAmazonKindle()) StoreLinks.openAmazonStore( this );
            else if (StoreLinks.isBlackBerry())
                StoreLinks.openBlackBerryApp( this, "BLACKBERRY_APP_ID" );
            else
                StoreLinks.openOwnStoreListing( this );

        } else if (id == R.id.nav_clear) {
            // clearAll wipes every key in the preferences file, not only the scan list, and items
            // is cleared in place so the grid empties at once.
            ScanStorage itemStorage = new ScanStorage( this );
            itemStorage.clearAll();
            items.clear();
            adapter.notifyDataSetChanged();

        } else if( id == R.id.nav_save ) {
            // The thread policy is relaxed because the file below is written on the main thread.
            StoreLinks.requestStoragePermission( this );
            AppUtils.permitThreadPolicy();
            AppUtils.applyVmPolicy();

            ScanStorage itemStorage = new ScanStorage( this );
            ArrayList<String> texts = itemStorage.getItemTexts();

            if( texts != null && texts.size() > 0 ) {
                final StringBuilder sb = new StringBuilder();

                // Texts are joined back to back in storage order, with nothing added between them.
                for( String text : texts )
                    sb.append( text );

                final String tempPath = Environment.getExternalStorageDirectory().toString() + "/qrcodes.txt";
                Log.d( "CODE_QR", tempPath );

                AppUtils.writeFile( tempPath, sb.toString() );
                final File testFile = new File( tempPath );
                // Success is judged only by the file existing once the write has returned. An
                // empty list writes nothing and shows no toast.
                AppUtils.showToast( this, testFile.exists() ? getString( R.string.saved ): getString( R.string.error ) );
            }

        } else if( id == R.id.nav_homepage ) {
            StoreLinks.openUrl( "https://homepage.example", this );

        } else if (id == R.id.nav_web) {
            // Only the second and third branches set url; the first opens its page itself, and
            // with no match url stays null and nothing opens.
            if (StoreLinks.isStandardDevice()) {
                StoreLinks.openDeveloperPage( this, "DEVELOPER_ID" );
            } else if (StoreLinks.isAmazonDevice()) {
                url = StoreLinks.getAmazonAllAppsUrl( this );
            } else if (StoreLinks.isBlackBerry())
                url = StoreLinks.getBlackBerryVendorUrl( this, "BLACKBERRY_VENDOR_ID" );

            if (url != null)
                StoreLinks.openUrl( url, this );

        } else if (id == R.id.nav_exit) {
            finish ();

        } else if (id == R.id.nav_about) {
            showAbout();
        }

        final DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
        if (drawer != null)
            drawer.closeDrawer( GravityCompat.START );

        return true;
    }

    /**
     * Only data URIs whose whole string is exactly "generateqr" or "scanqr" act; any other data is
     * ignored.
     */
    void handleLaunchIntent() {
        final Uri data = getIntent ( ).getData ( );
        if (data != null) {
            final String dataStr = data.toString ( );

            if (dataStr.equals ( "generateqr" ))
                openGenerator ( );

            else if (dataStr.equals ( "scanqr" ))
                startScan ( );
        }
    }

    private void openGenerator() {
        final Intent i = new Intent( this, GenActivity.class );
        startActivity( i );
    }

    private void openGeneratorWithText( final String text ) {
        final Intent i = new Intent( this, GenActivity.class );
        // The generator activity receives the text under the extra key "QR".
        i.putExtra( "QR", text );

        startActivity( i );
    }

    private void shareText(final String text) {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra( Intent.EXTRA_SUBJECT, getResources().getString( R.string.app_name ));
        share.putExtra( Intent.EXTRA_TEXT, text);

        try {
            // Failures to start the chooser are shown as a toast holding the exception text
            // instead of being thrown.
            startActivity( Intent.createChooser(share, getResources().getString( R.string.share )));
        } catch (final Exception ex) {
            Toast.makeText(this, getString( R.string.share ) + " " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The toast appears only when ClipboardHelper reports success.
     */
    private void copyToClipboard(final String title) {
        if( ClipboardHelper.copyToClipboard( MainActivity.this, title ) )
            AppUtils.showToast( this, getString( R.string.clipboard ) );
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
        if (drawer != null) {
            if ( drawer.isDrawerOpen( GravityCompat.START ) )
                drawer.closeDrawer( GravityCompat.START );

            else {
                if (backPressedOnce )
                    finish( );

                backPressedOnce = true;
                AppUtils.showToast( this, getString( R.string.backmessage ) );

                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000 );
            }
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        final View emptyView = findViewById(R.id.container);
        final GridView  gridView = getItemList ();
        gridView.setEmptyView(emptyView);
    }

    private GridView getItemList() {
        return (GridView) findViewById(R.id.item_list);
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        final int id = item.getItemId ( );

        // The home button opens the About screen instead of going up; every item returns true.
        if (id == android.R.id.home) {
            showAbout();
            return true;

        } else if(id == R.id.action_scan ) {
            startScan ( );
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu( final Menu menu ) {
        getMenuInflater().inflate( R.menu.main, menu );
        try {
            final MenuItem searchItem = menu.findItem( R.id.action_search );
            final SearchManager searchManager = (SearchManager) getSystemService( Context.SEARCH_SERVICE );

            final SearchView searchView = (SearchView) MenuItemCompat.getActionView( searchItem );

            if (searchView != null && searchManager != null) {
                searchView.setSearchableInfo( searchManager.getSearchableInfo( getComponentName() ) );
                searchView.setOnQueryTextListener( this );

            } else
                searchItem.setVisible( false );

        } catch( Exception ex ) {
            ex.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onNewIntent( final Intent intent ) {
        super.onNewIntent( intent );

        // Search intents that reach the running activity open the action menu for a match instead
        // of filtering the grid.
        if (Intent.ACTION_SEARCH.equals( intent.getAction() )) {
            final String query = intent.getStringExtra( SearchManager.QUERY );
            searchItems( query );
        }
    }

    /**
     * Matches by case-insensitive substring in storage order, and only the first match gets a
     * menu; with no match only the toast appears.
     */
    private void searchItems( final String query ) {
        AppUtils.showToast( this, getString( android.R.string.search_go ) + " " + query );

        ScanStorage itemStorage = new ScanStorage( this );
        final ArrayList<String> foundItems = itemStorage.getItemTexts();

        if( foundItems != null && foundItems.size() > 0 ) {
            for ( final String item : foundItems ) {
                if ( item.toLowerCase().contains( query.toLowerCase() ) ) {
                    showItemMenu( item );
                    break;
                }
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit( final String query ) {
        return false;
    }

    @Override
    public boolean onQueryTextChange( final String query ) {
        // Each keystroke rebuilds items in place from storage: the query "abc" keeps "xABCy", and
        // an empty query keeps every entry, since every string contains "".
        try {
            items.clear();

            for( final HashMap<String, Object> item : new ScanStorage(this).loadItems( false ) ) {
                if( ( (String) item.get( "key_text" ) ).toLowerCase().contains( query.toLowerCase() ) )
                    items.add( item );
            }

            if( adapter != null )
                adapter.notifyDataSetChanged();

        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return true;
    }
}
