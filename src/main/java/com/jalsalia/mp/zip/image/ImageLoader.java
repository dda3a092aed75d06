/*
 * Loads images into an ImageView through Glide, turning an ImageOptions value into a configured
 * Glide request. The public methods take the context from the view and pass a resource id or URL
 * to loadImage. loadImage picks a drawable, GIF or bitmap request, applies scaling, caching,
 * priority, signature, thumbnails, placeholders and size, then hands the request to a custom
 * target or to the view. An optional LoadCallback is attached as a Glide listener. Exceptions
 * thrown while building the request are swallowed, showing the error image when one is set.
 */
package com.jalsalia.mp.zip.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

public class ImageLoader {

    /**
     * Used whenever options is null. It loads through Glide's plain drawable request, which shows
     * still images and GIFs alike, with SOURCE caching, which differs from the Builder default of ALL.
     */
    public static ImageOptions defaultOptions = new ImageOptions.Builder()
            .setLoadMode(0)
            .setIsDrawable(true) // 默认加载静态图与 gif 图
            .setDiskCacheStrategy(ImageOptions.DiskCacheStrategy.SOURCE)
            .setPriority(ImageOptions.Priority.HIGH)
            .build();

    /**
     * objUrl is the model given to Glide and, without a cacheKey, also the cache signature; a null
     * model throws before the try block, so that exception reaches the caller.
     */
    private static void loadImage(Context context, ImageView imageView, Object objUrl, ImageOptions options, LoadCallback callback) {
        if (objUrl == null) {
            throw new IllegalArgumentException(
                     "objUrl is null");
        }
        GenericRequestBuilder requestBuilder = null;
        if (options == null) options = defaultOptions;
        try {
            // If none of the three flags is set, the plain drawable request is used.
            if (options.isDrawable() || (!options.isGif() && !options.asBitmap())) {
                DrawableRequestBuilder drawableRequestBuilder = Glide.with(context).load(objUrl).crossFade();
                // loadMode 0 crops to fill the view; any other value fits the image inside it.
                if (options.loadMode() == 0) {
                    drawableRequestBuilder.centerCrop();
                } else {
                    drawableRequestBuilder.fitCenter();
                }
                requestBuilder = drawableRequestBuilder;
            } else if (options.isGif()) {
                GifTypeRequest gifTypeRequestBuilder = Glide.with(context).load(objUrl).asGif();
                // Unlike the other branches, only loadMode 1 fits; values other than 0 and 1 apply
                // neither scaling call.
                if (options.loadMode() == 0) {
                    gifTypeRequestBuilder.centerCrop();
                } else if (options.loadMode() == 1) {
                    gifTypeRequestBuilder.fitCenter();
                }
                requestBuilder = gifTypeRequestBuilder;
            } else if (options.asBitmap()) {
                BitmapTypeRequest bitmapRequestBuilder = Glide.with(context).load(objUrl).asBitmap();
                if (options.loadMode() == 0) {
                    bitmapRequestBuilder.centerCrop();
                } else {
                    bitmapRequestBuilder.fitCenter();
                }
                requestBuilder = bitmapRequestBuilder;
            }

            requestBuilder.diskCacheStrategy(options.diskCacheStrategy().glideStrategy())
                    .skipMemoryCache(options.skipMemoryCache())
                    .priority(options.priority().glidePriority());

            // dontAnimate runs after crossFade, so the cross-fade set above is replaced; an
            // animator from sizeRequest, applied below, replaces this in turn.
            requestBuilder.dontAnimate();

            // The signature becomes part of Glide's cache key; without cacheKey the model's string
            // form is used, so resource id 42 gives "42".
            if (options.cacheKey() != null) {
                requestBuilder.signature(new StringSignature(options.cacheKey()));
            } else {
                requestBuilder.signature(new StringSignature(objUrl.toString()));
            }


            // fallbackResId is applied only when no sizeRequest animator is set.
            if (options.sizeRequest() != null) {
                requestBuilder.animate(options.sizeRequest());
            } else if (options.fallbackResId() != null) {
                requestBuilder.fallback(options.fallbackResId());
            }

            // A multiplier such as 0.25 also loads a quarter-size thumbnail first; 0, the Builder
            // default, leaves this off.
            if (options.thumbnailMultiplier() > 0) {
                requestBuilder.thumbnail(options.thumbnailMultiplier());
            }

            if (options.errorResId() != null) {
                requestBuilder.error(options.errorResId());
            }

            if (options.placeholderResId() != null) {
                requestBuilder.placeholder(options.placeholderResId());
            }


            // override fixes the decode size in pixels instead of taking it from the target.
            if (options.size() != null) {
                requestBuilder.override(options.size().width(), options.size().height());
            }
            if (callback != null) {
                attachListener(requestBuilder, callback);
            }
            //在指定尺寸的数据到来前,先将这个数据展示在view中
            if (options.thumbnailUrl() != null) {
                // The thumbnail URL is always requested as a GIF, and the main request goes
                // straight into imageView, so any custom target in options is ignored on this
                // path.
                requestBuilder.thumbnail(
                        Glide.with(context).load(options.thumbnailUrl())
                                .asGif()
                ).into(imageView); //直接展示在 imageView 上
            } else {
                applyOptionsToTarget(requestBuilder, options, imageView);//这一步设置options,并且提供了ImageView
            }
        } catch (Exception e) {
            // Only exceptions thrown while building or starting the request land here; load
            // failures that happen later go through Glide and the listener.
            if (options.errorResId() != null) {
                imageView.setImageResource(options.errorResId());
            }
        }
    }

    /**
     * Uses defaultOptions and no callback; the resource id also serves as the cache signature.
     */
    public static void loadResId(ImageView imageView, Integer resid) {
        loadImage(imageView.getContext(), imageView, resid,
              null, null);
    }

    //附加option到imageView上面去
    private static void applyOptionsToTarget(GenericRequestBuilder requestBuilder, ImageOptions options, ImageView view) {
        // 若指定了自定义 target 则加载到它,否则加载到 view
        BaseTarget target = null;
        // Precedence is transformation, then viewTarget, then animation, then fallbackDrawable;
        // when any of them is set, the view argument is not used.
        if (options.transformation() != null) {
            target = options.transformation();
        } else if (options.viewTarget() != null) {
            target = options.viewTarget();
        } else if (options.animation() != null) {
            target = options.animation();
        } else if (options.fallbackDrawable() != null) {
            target = options.fallbackDrawable();
        }
        if (null == target) {
            requestBuilder.into(view);
        } else {
            requestBuilder.into(target);
        }
    }

    //加载器监听
    private static void attachListener(GenericRequestBuilder requestBuilder, final LoadCallback callback) {
        final String divideByZero = "divide by zero";

        requestBuilder.listener(new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                // Failures whose message is exactly "divide by zero" never reach the callback.
                // Returning false in both methods lets Glide continue with its normal handling,
                // such as setting the error image or the loaded resource on the target.
                if (!divideByZero.equals(e.getMessage())) {
                    callback.onFailure();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                callback.onSuccess();
                return false;
            }
        });

    }

    /**
     * Null options here means defaultOptions inside loadImage; a null url throws
     * IllegalArgumentException.
     */
    public static void loadUrl(String url,ImageView imageView) {
        loadImage(imageView.getContext(), imageView, url,
                null, null);
    }

    public static void loadUrlWithOptions(String url, ImageView imageView, ImageOptions options) {
        loadImage(imageView.getContext(), imageView, url,
                options, null);
    }
}
