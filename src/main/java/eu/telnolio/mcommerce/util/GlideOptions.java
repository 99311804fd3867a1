package eu.telnolio.mcommerce.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app module's request options, kept as GlideRequests' default options.
 */
public final class GlideOptions extends RequestOptions {

    public GlideOptions() {
        super();
    }
}
