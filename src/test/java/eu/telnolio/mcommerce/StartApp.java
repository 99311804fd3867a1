package eu.telnolio.mcommerce;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import eu.telnolio.mcommerce.app.StartScreenActivity;
import eu.telnolio.mcommerce.data.db.AccesoDB;

/**
 * The app's start (README): the server stand-in, then the app from its launcher screen as Android
 * would run it, until the start screen shows the downloaded catalogue. Prints the screen reached
 * and saves a picture of it to target/start-screen.png. Run by name only, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = AppHost.launch();
        StartScreenActivity start = AppHost.next(splash, StartScreenActivity.class);
        AppHost.idleUntil(() -> AccesoDB.existeCatalogo(start.getApplication()));
        AppHost.idleFor(3000);
        System.out.println("Screen reached: " + start.getClass().getSimpleName());
        System.out.println("Picture: " + picture(start, new File("target/start-screen.png")));
    }

    static File picture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
