package com.jalsalia.mp.zip.image;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.c_2;
import com.a.a.e_2;
import com.a.a.h.b.l;
import com.a.a.h.d;
import com.a.a.h_2;
import com.a.a.i_2;

public class ImageLoader {

    /**
     * Used whenever options is null. It loads GIFs with SOURCE caching, which differs from the
     * Builder default of ALL.
     */
    public static ImageOptions defaultOptions = new ImageOptions.Builder()
            .setLoadMode(0)
            .setIsGif(true) // 默认加载 gif 图
            .setDiskCacheStrategy(ImageOptions.DiskCacheStrategy.SOURCE)
            .setPriority(ImageOptions.Priority.HIGH)
            .build();

    /**
     * A null objUrl throws before the try block, so no error image is shown for it. Failures
     * inside the try are swallowed, and errorResId is shown if it is set.
     */
    private static void loadImage(Context context, ImageView imageView, Object objUrl, ImageOptions options, LoadCallback callback) {
        if (objUrl == null) {
            throw new IllegalArgumentException(
                     "objUrl is null");
        }
        e_2 requestBuilder = null;
        if (options == null) options = defaultOptions;
        try {
            // If none of the three flags is set, requestBuilder stays null and the chained calls
            // below end in the catch block.
            if (options.isDrawable()) {
                h_2 drawableRequestBuilder = i_2.b(context).a(objUrl).k();
                if (options.loadMode() == 0) {
                    drawableRequestBuilder.a();
                } else {
                    drawableRequestBuilder.b();
                }
                requestBuilder = drawableRequestBuilder;
            } else if (options.isGif()) {
                com.a.a.b_2 gifTypeRequestBuilder = i_2.b(context).a(objUrl).j();
                // Unlike the other branches, a loadMode other than 0 or 1 applies neither call
                // here.
                if (options.loadMode() == 0) {
                    gifTypeRequestBuilder.a();
                } else if (options.loadMode() == 1) {
                    gifTypeRequestBuilder.b();
                }
                requestBuilder = gifTypeRequestBuilder;
            } else if (options.asBitmap()) {
                c_2 bitmapRequestBuilder = i_2.b(context).a(objUrl).c();
                if (options.loadMode() == 0) {
                    bitmapRequestBuilder.a();
                } else {
                    bitmapRequestBuilder.b();
                }
                requestBuilder = bitmapRequestBuilder;
            }

            requestBuilder.b(options.diskCacheStrategy().glideStrategy())
                    .b(options.skipMemoryCache())
                    .b(options.priority().glidePriority());

            requestBuilder.h();

            // Requests with equal keys share cached results, so reusing one cacheKey across
            // different URLs returns the same image.
            if (options.cacheKey() != null) {
                requestBuilder.b(new com.a.a.i.b_2(options.cacheKey()));
            } else {
                requestBuilder.b(new com.a.a.i.b_2(objUrl.toString()));
            }


            // fallbackResId is applied only when no sizeRequest is given.
            if (options.sizeRequest() != null) {
                requestBuilder.b(options.sizeRequest());
            } else if (options.fallbackResId() != null) {
                requestBuilder.f(options.fallbackResId());
            }

            // The default of 0 skips this step.
            if (options.thumbnailMultiplier() > 0) {
                requestBuilder.b(options.thumbnailMultiplier());
            }

            if (options.errorResId() != null) {
                requestBuilder.d(options.errorResId());
            }

            if (options.placeholderResId() != null) {
                requestBuilder.e(options.placeholderResId());
            }


            if (options.size() != null) {
                requestBuilder.b(options.size().width(), options.size().height());
            }
            if (callback != null) {
                attachListener(requestBuilder, callback);
            }
            //在指定尺寸的数据到来前,先将这个数据展示在view中
            if (options.thumbnailUrl() != null) {
                // This branch always targets imageView and ignores transformation, viewTarget,
                // animation and fallbackDrawable.
                requestBuilder.b(
                        i_2.b(context).a(options.thumbnailUrl())
                                .j()
                ).a(imageView); //直接展示在 imageView 上
            } else {
                applyOptionsToTarget(requestBuilder, options, imageView);//这一步设置options,并且提供了ImageView
            }
        } catch (Exception e) {
            if (options.errorResId() != null) {
                imageView.setImageResource(options.errorResId());
            }
        }
    }

    /**
     * resid is the model, so a null resid throws IllegalArgumentException.
     */
    public static void loadResId(ImageView imageView, Integer resid) {
        loadImage(imageView.getContext(), imageView, resid,
              null, null);
    }

    //附加option到imageView上面去
    private static void applyOptionsToTarget(e_2 requestBuilder, ImageOptions options, ImageView view) {
        // 若指定了自定义 target 则加载到它,否则加载到 view
        com.a.a.h.b.b_2 target = null;
        // Only the first non-null option in this order is used.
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
            requestBuilder.a(view);
        } else {
            requestBuilder.a(target);
        }
    }

    //加载器监听
    private static void attachListener(e_2 requestBuilder, final LoadCallback callback) {
        final String divideByZero = "divide by zero";

        requestBuilder.b(new d() {
            @Override
            public boolean a(Exception e, Object model, l target, boolean isFirstResource) {
                // Failures whose message is exactly "divide by zero" invoke neither callback
                // method.
                if (!divideByZero.equals(e.getMessage())) {
                    callback.onFailure();
                }
                return false;
            }

            @Override
            public boolean a(Object resource, Object model, l target, boolean isFromMemoryCache, boolean isFirstResource) {
                callback.onSuccess();
                return false;
            }
        });

    }

    public static void loadUrl(String url,ImageView imageView) {
        loadImage(imageView.getContext(), imageView, url,
                null, null);
    }

    public static void loadUrlWithOptions(String url, ImageView imageView, ImageOptions options) {
        loadImage(imageView.getContext(), imageView, url,
                options, null);
    }
}
