/*
 * A full-screen scanning screen that drives a DecoratedBarcodeView through a CaptureManager. The
 * manager is built in onCreate and then receives each lifecycle event and the saved state. Torch
 * state lives in flashOn: the view's listener callbacks keep it current, and both the layout
 * handler and the flash menu item read it to decide which way to toggle. Capture pulls a single
 * camera preview frame and writes it as a JPEG into a "Captured Images" folder on external
 * storage.
 */
package qr.scanner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class CustomScannerActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {

    /**
     * Created in onCreate and used by each lifecycle override, so those overrides assume onCreate
     * has already run.
     */
    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    /**
     * Only onTorchOff(), onTorchOn() and the flash menu branch write this; switchFlashlight and
     * the menu branch read it to choose the call.
     */
    private boolean flashOn = false;


    @Override
    public void onTorchOff() {
        // Called by barcodeView because of the setTorchListener(this) registration in onCreate.
        flashOn = false;
    }

    @Override
    public void onTorchOn() {
        flashOn = true;
    }


    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; Android throws if
        // this order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_scanner);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // Registered before decoding starts, so torch changes made by the view itself also reach
        // flashOn.
        barcodeView.setTorchListener(this);
        captureManager = new CaptureManager(this, barcodeView);
        // Reads scan options from the launching intent and any saved state; decode() below then
        // starts decoding with them.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }


    /**
     * flashOn is not written here, so it changes only when the view reports back through
     * onTorchOff() or onTorchOn().
     */
    public void switchFlashlight(View view) {
        if (!flashOn) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding pause and resume lets the manager start and stop the camera together with the
        // activity.
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        // The scanner view gets the key first; default Activity handling runs only if the view
        // returns false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.capture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_flash:
            try {
                // This branch also sets flashOn itself, in addition to the callbacks. Any
                // exception while switching is printed, and the item is still reported as handled.
                if (!flashOn) {
                    barcodeView.setTorchOn();
                    flashOn = true;
                } else {
                    barcodeView.setTorchOff();
                    flashOn = false;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
                return true;
            case android.R.id.home:

                // Up returns RESULT_OK with no data intent, then closes the scanner.
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Asks the open camera for one preview frame; the saving happens asynchronously in the
     * callback.
     */
    public void Capture(View view) {
        try {

            barcodeView.getBarcodeView().getCameraInstance().requestPreview(new PreviewCallback() {
                @Override
                public void onPreview( SourceData result) {
                    try {
                        // A crop rect covering the whole frame makes getBitmap return the entire
                        // preview; for example, a 1280x720 frame yields a 1280x720 bitmap.
                        result.setCropRect(new Rect(0, 0, result.getDataWidth(), result.getDataHeight()));
                        Bitmap bitmap = result.getBitmap();

                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Captured Images");
                        // The return value is ignored, so a folder that already exists doesn't
                        // stop the save.
                        file.mkdirs();
                        // The name is the millisecond clock, so a time of 12345 ms gives
                        // "/12345.jpg" inside the folder.
                        String fileName = String.format(Locale.getDefault(), "/%d.jpg", System.currentTimeMillis());

                        file = new File(file.getPath() + fileName);

                        OutputStream outputStream = new FileOutputStream(file.getPath());
                        // Quality 100 is the highest JPEG setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();

                        // Reached only after compress and close complete without an IOException.
                        Toast.makeText(getApplicationContext(), getText(R.string.saved), Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPreviewError( Exception e) {

                }
            });

        } catch (Exception e) {
            // Failures while getting the camera instance or making the request are printed, and
            // nothing is saved.
            e.printStackTrace();
        }
    }
}
