/*
 * Shows the version name read from the package manager and turns the action bar's home icon into
 * an Up button that finishes the activity. The layout has to be set before the version view is
 * looked up.
 */
package qr.scanner;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and its version; Up or back closes it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_about );

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled( true );
        }

        try {
            // If the package lookup fails, the trace is printed and the version view keeps the
            // layout's own text.
            String version = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
            ( (TextView) findViewById( R.id.textVersion ) ).setText( version );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }
}
