/*
 * Loads remote images into ImageViews with Glide, showing an optional progress bar while loading
 * and hiding it on success or failure. A private builder prepares the shared request (one-minute
 * timeout, automatic disk caching, progress listener), and each public method finishes it: plain
 * display, display that also tells the start screen loading ended, or full-resolution display for
 * a zoomable model image. Every listener returns false, so Glide still applies the image or its
 * failure handling to the view itself.
 */
package eu.telnolio.mcommerce.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import eu.telnolio.mcommerce.app.StartScreenActivity;
import eu.telnolio.mcommerce.widgets.TouchImageView;

public class CustomGlide {



    /**
     * 1 * 60 * 1000 = 60000, passed to Glide's timeout, which is in milliseconds.
     */
    private static int TIMEOUT = 1 * 60 * 1000;

    private static final String PREFS_NAME = "glide_etags";

    private static RequestBuilder<Drawable> mostrarImagenConETagInterno(
            final Context context,
            String imageUrl,
            ImageView imgTarget,
            final ProgressBar pBar
    ) {
        // Shown before the request is built, so a null pBar simply skips every progress update.
        if (pBar != null) pBar.setVisibility(View.VISIBLE);

        // Glide.with(context) ties the load to that context's lifecycle, so an Activity context
        // stops it when the Activity is destroyed.
        return Glide.with(context)
                .load(imageUrl)
                .timeout(TIMEOUT)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                @NonNull Target<Drawable> target, boolean isFirstResource) {
                        if (pBar != null) pBar.setVisibility(View.GONE);
                        // False lets Glide go on with its normal failure handling on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, Object model,
                                                   Target<Drawable> target, @NonNull DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (pBar != null) pBar.setVisibility(View.GONE);
                        // False lets Glide put the drawable into the view.
                        return false;
                    }
                });
    }

    public static void mostrarImagen(Context context, String imageUrl, ImageView imgTarget, final ProgressBar pBar) {
        // into starts the load and clears any earlier Glide request on the same view.
        mostrarImagenConETagInterno(context, imageUrl, imgTarget, pBar).into(imgTarget);
    }

    public static void mostrarImagenArranqueStartScreen(
            Context context,
            String imageUrl,
            ImageView imgTarget,
            final ProgressBar pBar
    ) {
        RequestBuilder<Drawable> img = mostrarImagenConETagInterno(context, imageUrl, imgTarget, pBar);

        // The caller's context must be a StartScreenActivity; any other context throws
        // ClassCastException before loading starts.
        StartScreenActivity startScreen = (StartScreenActivity) context;
        // addListener keeps the progress-bar listener and adds this one, whereas listener would
        // replace it; estaCargado runs on both success and failure.
        img.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                startScreen.estaCargado();
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                startScreen.estaCargado();
                return false;
            }
        }).into(imgTarget);
    }

    /**
     * Carga imagen de modelo en TouchImageView a resolución completa
     *
     * <p>Usamos Target.SIZE_ORIGINAL para que Glide no redimensione el bitmap en RAM.</p>
     *
     */
    public static void mostrarImagenModelo(Context context, String imageUrl, TouchImageView imgTarget, final ProgressBar pBar) {
        // SIZE_ORIGINAL keeps the source pixel size, e.g. a 3000x2000 image stays 3000x2000, about
        // 24 MB at 4 bytes per pixel.
        mostrarImagenConETagInterno(context, imageUrl, imgTarget, pBar).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imgTarget);
    }
}
