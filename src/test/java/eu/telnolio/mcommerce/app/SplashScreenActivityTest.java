/*
 * Checks that the manifest's launcher entry is the splash screen and that the splash plays a real
 * video resource. The test resolves the launcher intent through the package manager. It starts the
 * Firebase init provider by hand, then builds the splash and reads the resource id from the video
 * view's URI.
 */
package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.VideoView;


import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import eu.telnolio.mcommerce.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** The launcher entry of the manifest opens the splash, which plays its video resource. */
    @Test
    public void launcherOpensSplashWithItsVideo() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers the launcher intent for this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(SplashScreenActivity.class.getName(), info.activityInfo.name);

        // Android starts the manifest's providers with the process; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "eu.telnolio.mcommerce.firebaseinitprovider");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        VideoView view = splash.findViewById(R.id.videoView);
        // The last path segment of the video URI is the raw resource id.
        int id = Integer.parseInt(Uri.parse(shadowOf(view).getVideoURIString()).getLastPathSegment());
        try (InputStream video = splash.getResources().openRawResource(id)) {
            assertEquals("splash_video", splash.getResources().getResourceEntryName(id));
            // Reading at least one byte shows the resource is not empty.
            assertEquals(true, video.read() >= 0);
        }
    }
}
