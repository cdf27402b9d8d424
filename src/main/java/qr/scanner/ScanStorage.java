/*
 * Stores the app's scan texts and a few typed values in a SharedPreferences file named after the
 * package name or a given name. The scan list is handled by StringListStore under that same name,
 * while the other methods read or write single keys directly. Each call opens the preferences
 * again, so instances hold only the name and context and can be created freely; writes use
 * apply(), which updates memory at once and writes to disk in the background.
 */
package qr.scanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanStorage {

    private final String prefsName;
    private final Context context;

    public ScanStorage( final Context context ) {
        this.context = context;
        this.prefsName = context.getPackageName ( );
        Log.i( "Config", prefsName );
    }

    public ScanStorage( final Context context, final String prefsName ) {
        this.context = context;
        this.prefsName = prefsName;
        Log.i( "Config", prefsName );
    }

    /**
     * Null and empty texts are dropped before reaching StringListStore.
     */
    public void saveItem( final String text ) {
        if( text != null && !"".equals( text ) ) {
            new StringListStore( this.prefsName ).add( this.context, text );
        }
    }

    /**
     * Removes every key under prefsName, covering both the scan list and any values written by the
     * put methods.
     */
    public void clearAll() {
        SharedPreferences settings = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * The position refers to the order that loadList returns; any exception from StringListStore
     * is printed and not rethrown.
     */
    public void removeItem( final int position ) {
        try {
            new StringListStore( prefsName ).removeAt( context, position );
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * The Integer is unboxed for putInt, so a null value throws.
     */
    public void putInt( final String key, final Integer value ) {
        SharedPreferences settings = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt( key, value );
        editor.apply();
    }

    /**
     * Returns defValue when the key is missing or the read throws, for example when the key holds
     * a value of another type.
     */
    public Integer getIntPref( final String key, final Integer defValue ) {
        Integer value = defValue;

        try {
            SharedPreferences settings = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
            value = settings.getInt( key, defValue );

        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return value;
    }

    public void putString( final String key, final String value ) {
        SharedPreferences settings = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString( key, value );
        editor.apply();
    }

    /**
     * Like getIntPref, a missing key or a failed read, such as a non-string value under the key,
     * gives defValue.
     */
    public String getStringPref( final String key, final String defValue ) {
        String value = defValue;

        try {
            SharedPreferences settings = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
            value = settings.getString( key, defValue );

        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return value;
    }

    public void putBoolean( final String key, final Boolean value ) {
        SharedPreferences settings = context.getSharedPreferences( prefsName, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( key, value );
        editor.apply();
    }

    /**
     * Each row uses the same two keys the grid adapter binds. If texts is null the list is empty,
     * and if an exception occurs partway the rows built so far are returned. The oldStorage
     * argument is not read here.
     */
    public ArrayList<HashMap<String,Object>> loadItems( final boolean oldStorage ) {
        ArrayList<HashMap<String,Object>> items = null;
        try {
            items = new ArrayList<HashMap<String, Object>>();
            final ArrayList<String> texts = new StringListStore( prefsName ).loadList( context );

            if( texts != null ) {
                for( int index = 0; index < texts.size(); index++ )
                {
                    final HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put( "key_image", R.mipmap.ic_launcher );
                    map.put( "key_text", texts.get( index ) );
                    items.add( map );
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Returns whatever StringListStore loads, which callers check for null before use.
     */
    public ArrayList<String> getItemTexts() {
        return new StringListStore( prefsName ).loadList( context );
    }
}
