/*
 * Turns editable text into a QR code image and lets the user save or share it as a PNG. The text
 * starts as the intent's "QR" extra or a default. Each non-empty edit re-renders through
 * showQrCode, which calls encodeQr and shows the result in qrImageView. The menu handler treats
 * that ImageView's drawable as shared state: if it is missing, it shows an error; otherwise
 * saveQrBitmap writes it to the public Pictures directory, and sharing sends that same file
 * through ACTION_SEND.
 */
package qr.scanner;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GenActivity extends AppCompatActivity {

    /**
     * Default text, replaced in onCreate when the intent carries a "QR" extra.
     */
    String qrText = "QR code";

    /**
     * Assigned only inside showQrCode; the menu handler depends on onCreate having called it
     * first.
     */
    private ImageView qrImageView;

    /**
     * Renders at 600x600; if encoding yields null or throws, the image is cleared, so no code
     * that doesn't match the text is saved or shared.
     */
    private void showQrCode(String text) {
        qrImageView = (ImageView) findViewById(R.id.imageView);
        qrImageView.setImageDrawable(null);
        try {
            Bitmap bitmap = encodeQr(text, 600, 600);
            if (bitmap != null) {
                qrImageView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {

        }
    }

    /**
     * Builds a file path in the public Pictures directory named after the millisecond clock (for
     * example, 1234 gives ".../1234.png"), or returns "" if building the path throws.
     */
    private String createImagePath() {
        try {

            File file = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
            String absolutePath = file.getAbsolutePath();
            return absolutePath + "/" + System.currentTimeMillis() + ".png";

        } catch (Exception e) {
            e.printStackTrace();
            return "";

        }

    }

    /**
     * Shows the package versionName in textVersion when that view exists in the layout; a lookup
     * failure is only printed.
     */
    private void showVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            TextView tv = (TextView) findViewById(R.id.textVersion);
            if (tv != null)
                tv.setText(version);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when ZXing rejects the input with IllegalArgumentException or when building the
     * bitmap fails. WriterException is passed on to the caller. Passing null hints uses ZXing's
     * defaults.
     */
    Bitmap encodeQr(String qrText, int width, int height)
            throws WriterException {

        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(qrText, BarcodeFormat.QR_CODE, width, height, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }


        try {
            // ZXing can return a matrix larger than the requested size when the code needs more
            // modules, so the loops use the matrix's own dimensions.
            int matrixWidth = result.getWidth();
            int matrixHeight = result.getHeight();
            // Row-major buffer: with matrixWidth = matrixHeight = 600 it holds 360,000 ints and
            // (x=5, y=2) sits at 2*600+5 = 1205.
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {

                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    // Set modules become black pixels and unset ones white.
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;

                }

            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, matrixWidth, matrixHeight);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Writes the bitmap as a full-quality PNG and shows the path in a toast if the file exists
     * afterwards, or an error toast on IOException. The path is returned in both cases, so callers
     * can receive a path that was never written.
     */
    public String saveQrBitmap(Bitmap bitmap) {
        String path = createImagePath();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();


            File file = new File(path);
            if (file.exists())
                AppUtils.showToast(this, getString(R.string.saved) + "\n" + file.toString());

        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.error));
        }
        return path;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gen);

        showVersion();

        // When the extra is present, it replaces the default text.
        String stringExtra = getIntent().getStringExtra("QR");
        if (stringExtra != null) {
            qrText = stringExtra;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        EditText editText = (EditText) findViewById(R.id.qrtext);
        // The text is set before the watcher is attached, so this doesn't trigger a render; the
        // explicit showQrCode call at the end of onCreate handles that.
        editText.setText(qrText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text is skipped, so clearing the field leaves the last code on screen.
                if (charSequence.length() != 0) {
                    showQrCode(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Storage permission is requested before any save can happen from the menu.
        StoreLinks.requestStoragePermission(this);
        showQrCode(qrText);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qrgen, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Up is handled before the drawable check, so leaving works even when no code is shown.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (qrImageView.getDrawable() == null) {
            // The text could not be encoded, so there is no code to save or share.
            AppUtils.showToast(this, getString(R.string.error));
        } else if (id == R.id.action_gen) {

            // The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable.
            saveQrBitmap(((BitmapDrawable) qrImageView.getDrawable()).getBitmap());

        } else if (id == R.id.action_share) {
            String imagePath = saveQrBitmap(((BitmapDrawable) qrImageView.getDrawable()).getBitmap());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            // Points the share at the file that was just saved, using a file Uri.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(Intent.createChooser(share, getString(R.string.share)));

        }

        // Returns true for every id, including the error case and unhandled items.
        return true;
    }


}
