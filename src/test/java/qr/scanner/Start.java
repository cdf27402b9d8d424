/*
 * Finds the launcher activity at run time through the package manager, so replacing it needs no
 * change here. It then draws that activity's decor view with native graphics into an ARGB bitmap
 * and saves it.
 */
package qr.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (README): launches the manifest's launcher activity from its
 * MAIN/LAUNCHER intent and writes a PNG of its window to target/. Its name keeps it out of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        // Class.forName loads the component's class, and asSubclass fails at once if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class );
        View window = Robolectric.buildActivity( launcher, launch ).setup().get().getWindow().getDecorView();

        // The bitmap takes the decor view's size after setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap( window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888 );
        window.draw( new Canvas( bitmap ) );
        File png = new File( "target/start.png" ).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream( png )) {
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        // Prints the absolute path so the image is easy to find after the run.
        System.out.println( png );
    }
}
