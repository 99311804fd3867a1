package eu.telnolio.mcommerce;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.VideoView;

import com.google.firebase.provider.FirebaseInitProvider;

import okhttp3.OkHttpClient;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import eu.telnolio.mcommerce.app.SplashScreenActivity;
import eu.telnolio.mcommerce.data.db.DatabaseHelper;
import eu.telnolio.mcommerce.retrofit.RetrofitClient;
import eu.telnolio.mcommerce.util.UtilApp;
import stubserver.ShopServer;

/**
 * The host's part of running the app under Robolectric, as a phone would: the shop's server
 * stand-in at the address of the setting mcommerce.url, the providers Android starts with the
 * process, the end of the splash video, the next screen started, and time for the network.
 */
public final class AppHost {

    private static ShopServer server;

    static {
        // On a phone Retrofit hands its answers to the main thread: it knows a phone by the VM's name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private AppHost() {
    }

    public static synchronized ShopServer server() throws Exception {
        if (server == null) {
            server = ShopServer.start(URI.create(System.getProperty("mcommerce.url")).getPort());
        }
        return server;
    }

    /** Starts the app from its launcher screen and lets the splash video end. */
    public static SplashScreenActivity launch() throws Exception {
        server();
        // A new process, as on a phone: no answer to an earlier test's calls still to come, and
        // neither the database helper an earlier test left nor UtilApp's copies of the preferences.
        OkHttpClient client = (OkHttpClient) RetrofitClient.getRetrofitInstance().callFactory();
        idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        Field db = DatabaseHelper.class.getDeclaredField("dbH");
        db.setAccessible(true);
        db.set(null, null);
        for (Field cache : UtilApp.class.getDeclaredFields()) {
            int mod = cache.getModifiers();
            if (Modifier.isStatic(mod) && Modifier.isPrivate(mod) && !Modifier.isFinal(mod)
                    && (cache.getType() == String.class || cache.getType() == Boolean.class || cache.getType() == Long.class)) {
                cache.setAccessible(true);
                cache.set(null, null);
            }
        }
        // Frames come every 16 ms as the clock moves, as on a phone, so endless animations
        // (the catalogue's loading text) don't keep the looper busy at one instant.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "eu.telnolio.mcommerce.firebaseinitprovider");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return splash;
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds, while the network
     * and worker threads go on.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets the app run for a while, as a user looking at the screen would. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The user leaves the screen (another one covers it, or the app goes to the background). */
    public static void leave(Activity screen) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
    }

    /** The user comes back to a screen left. */
    public static void comeBack(Activity screen) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnRestart(screen);
        android.callActivityOnStart(screen);
        android.callActivityOnResume(screen);
    }

    /** Waits for the screen that the activity starts, and starts it as Android would, with a copy of the Intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("opened " + started[0].getComponent().getClassName());
        }
        // Android hands the extras on through a Parcel: the next screen gets copies.
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, copy).setup().get();
    }
}
