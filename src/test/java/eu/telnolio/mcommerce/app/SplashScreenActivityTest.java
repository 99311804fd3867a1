package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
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

    /** The launcher entry of the manifest opens the splash, whose video is the raw resource the code names by number. */
    @Test
    public void launcherOpensSplashWithItsVideo() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(SplashScreenActivity.class.getName(), info.activityInfo.name);

        // Android starts the manifest's providers with the process; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "eu.telnolio.mcommerce.firebaseinitprovider");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull((VideoView) splash.findViewById(R.id.videoView));
        try (InputStream video = splash.getResources().openRawResource(2131886083)) {
            assertEquals("splash_video", splash.getResources().getResourceEntryName(2131886083));
            assertEquals(true, video.read() >= 0);
        }
    }
}
