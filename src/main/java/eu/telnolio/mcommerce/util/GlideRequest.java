/*
 * Narrows every chained option and load call of Glide's RequestBuilder so that it returns
 * GlideRequest, which keeps a chain that starts in GlideRequests at this type up to the final
 * into(...). Each override delegates to the superclass and casts the result. The cast holds
 * because the superclass returns either this builder or a clone of it, and cloning keeps the
 * runtime class. Options such as sizes, caching and transforms pile up on the builder as it is
 * chained, and the model given to a load method is what the request fetches. Instances come from
 * GlideRequests.as or from the copy constructor used for download-only requests.
 */
package eu.telnolio.mcommerce.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * The {@link com.bumptech.glide.RequestBuilder} for the app module that includes both the generated API and all
 * default options from {@link com.bumptech.glide.request.RequestOptions} and {@link GlideOptions}.
 *
 * @param <TranscodeType> the transcode type of the resource load is attempting to load.
 */
@SuppressWarnings({"unused", "deprecation"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    // Builds a new builder for a different transcode class that takes over the other builder's
    // model and options; getDownloadOnlyRequest uses it to turn this request into a File request.
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    // Creates an empty builder tied to a Glide instance, to the RequestManager whose lifecycle
    // governs the request, and to a context; GlideRequests.as calls it and passes itself as the
    // manager.
    GlideRequest(
            @NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // Keeps the current model and options but transcodes to File, then applies the inherited
        // DOWNLOAD_ONLY_OPTIONS on top, so the download-only settings win over any conflicting
        // ones chained earlier.
        return new GlideRequest<File>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#sizeMultiplier(float)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float value) {
        // Scales the load relative to the target size; with 0.5, a 400 by 300 target is loaded at
        // 200 by 150, and Glide rejects values below 0 or above 1.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(value);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#useUnlimitedSourceGeneratorsPool(boolean)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(
            boolean flag) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#useAnimationPool(boolean)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#onlyRetrieveFromCache(boolean)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true, a load that finds nothing in the memory or disk cache fails rather than
        // fetching from the source.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#diskCacheStrategy(DiskCacheStrategy)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(
            @NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#priority(Priority)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#placeholder(Drawable)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // Shown while the load is running; setting a drawable clears any resource id set before,
        // and the id variant clears the drawable, so the last call wins.
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#placeholder(int)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int id) {
        return (GlideRequest<TranscodeType>) super.placeholder(id);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#fallback(Drawable)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        // Shown when the model is null, in which case no fetch is tried; loads that start and then
        // fail use the error image instead.
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#fallback(int)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fallback(@DrawableRes int id) {
        return (GlideRequest<TranscodeType>) super.fallback(id);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#error(Drawable)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        // Shown when the load fails; as with placeholder, the drawable and id variants replace
        // each other.
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#error(int)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> error(@DrawableRes int id) {
        return (GlideRequest<TranscodeType>) super.error(id);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#theme(Resources.Theme)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#skipMemoryCache(boolean)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#override(int, int)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Fixes the decoded size in pixels, whatever the size of the target view.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#override(int)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> override(int size) {
        // A single size gives a square, so override(100) matches override(100, 100).
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#signature(Key)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> signature(@NonNull Key key) {
        // Becomes part of the cache key, so a new key for the same model forces a fresh load
        // rather than reusing cached data.
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#set(Option, Object)
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option,
                                               @NonNull Y y) {
        // Stores a typed option value that decoders and loaders read; a second call with the same
        // option replaces the value.
        return (GlideRequest<TranscodeType>) super.set(option, y);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#decode(Class)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
        return (GlideRequest<TranscodeType>) super.decode(clazz);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#encodeFormat(Bitmap.CompressFormat)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> encodeFormat(
            @NonNull Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#encodeQuality(int)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> encodeQuality(int value) {
        return (GlideRequest<TranscodeType>) super.encodeQuality(value);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#frame(long)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> frame(long value) {
        // The time of the video frame to decode, in microseconds.
        return (GlideRequest<TranscodeType>) super.frame(value);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#format(DecodeFormat)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#disallowHardwareConfig()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#downsample(DownsampleStrategy)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> downsample(
            @NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#timeout(int)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> timeout(int value) {
        // Timeout in milliseconds for the HTTP loader.
        return (GlideRequest<TranscodeType>) super.timeout(value);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#optionalCenterCrop()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional form skips resource types that have no registered bitmap transformation,
        // while centerCrop below requires one; the same split holds for the fitCenter,
        // centerInside and circleCrop pairs.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#centerCrop()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#optionalFitCenter()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#fitCenter()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#optionalCenterInside()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#centerInside()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#optionalCircleCrop()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#circleCrop()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#transform(Transformation)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#transform(Transformation[])
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // Runs the transformations in the given order as one combined transformation, and replaces
        // the transformation set earlier instead of adding to it.
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#transforms(Transformation[])
     */
    @NonNull
    @CheckResult
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Gives the same result as transform with the same arguments.
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#optionalTransform(Transformation)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalTransform(
            @NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#optionalTransform(Class, Transformation)
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> clazz,
                                                             @NonNull Transformation<Y> transformation) {
        // Limits the transformation to resources of class clazz; the optional form does nothing
        // for other types instead of failing.
        return (GlideRequest<TranscodeType>) super.optionalTransform(clazz, transformation);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#transform(Class, Transformation)
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> clazz,
                                                     @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(clazz, transformation);
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#dontTransform()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        // Removes every transformation chained so far, including any from centerCrop or fitCenter.
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#dontAnimate()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#lock()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> lock() {
        // After lock, further option changes on this builder throw, unless autoClone was called,
        // in which case each change is made on a clone.
        return (GlideRequest<TranscodeType>) super.lock();
    }

    /**
     * @see com.bumptech.glide.request.RequestOptions#autoClone()
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> autoClone() {
        // From here on, every option change returns a modified clone and leaves this builder as it
        // was.
        return (GlideRequest<TranscodeType>) super.autoClone();
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#apply(BaseRequestOptions)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> apply(
            @NonNull BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder; values set in requestOptions overwrite
        // earlier ones, and values it leaves unset stay as they were.
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#transition(TransitionOptions)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#listener(RequestListener)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // Drops any listeners added before and keeps only this one, while addListener below
        // appends to the list.
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#addListener(RequestListener)
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#error(RequestBuilder)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> builder) {
        // Runs this other request only if the main one fails; it keeps its own options.
        return (GlideRequest<TranscodeType>) super.error(builder);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#error(Object)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@Nullable Object o) {
        return (GlideRequest<TranscodeType>) super.error(o);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#thumbnail(RequestBuilder)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> builder) {
        // Starts the given request alongside the main one and shows its result until the main one
        // completes.
        return (GlideRequest<TranscodeType>) super.thumbnail(builder);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#thumbnail(RequestBuilder[])
     */
    @NonNull
    @SafeVarargs
    @Override
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... builders) {
        // The method is final because @SafeVarargs is only allowed on methods that cannot be
        // overridden.
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#thumbnail(List)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail(
            @Nullable List<RequestBuilder<TranscodeType>> builders) {
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#thumbnail(float)
     */
    @NonNull
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // Loads a thumbnail at a fraction of the target size; 0.25 gives a quarter of it.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(Object)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object o) {
        // Sets the model, which is what the request fetches and part of its cache key; each load
        // call replaces the model set before.
        return (GlideRequest<TranscodeType>) super.load(o);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(Bitmap)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(Drawable)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(String)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(Uri)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(File)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(Integer)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(
            @RawRes @DrawableRes @Nullable Integer resourceId) {
        // Accepts a raw or drawable resource id as the model.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(URL)
     */
    @NonNull
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#load(byte[])
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * @see com.bumptech.glide.request.RequestBuilder#clone()
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        // Returns a copy with its own options and model, so each copy can be chained separately;
        // the cast holds because cloning keeps the runtime class.
        return (GlideRequest<TranscodeType>) super.clone();
    }

}
