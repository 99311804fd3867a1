package eu.telnolio.mcommerce.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Single image loader shared by the adapters. It holds Glide's request manager for the
 * application context, so it outlives any one activity.
 */
public class ImageRequester {

    private static ImageRequester instance;

    private final RequestManager requestManager;

    private ImageRequester(Context context) {
        requestManager = Glide.with(context.getApplicationContext());
    }

    public static synchronized ImageRequester getInstance(Context context) {
        if (instance == null) {
            instance = new ImageRequester(context);
        }
        return instance;
    }
}
