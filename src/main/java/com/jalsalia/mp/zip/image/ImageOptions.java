/*
 * Holds the settings ImageLoader reads to build a Glide request, created through the nested
 * Builder and turned back into one with toBuilder. The constructor and toBuilder copy every field
 * one to one. A built instance therefore keeps the values the builder had at build time, while
 * Size and target objects are shared by reference. The Priority and DiskCacheStrategy enums wrap
 * the matching Glide values for ImageLoader to pass on.
 */
package com.jalsalia.mp.zip.image;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.target.PreloadTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * imageLoader 策略
 */

public class ImageOptions {

    /**
     * Used by ImageLoader as the Glide signature; when null, the model's string form is used
     * instead.
     */
    private String cacheKey;

    /**
     * 加载中的占位图
     */
    private Integer placeholderResId;
    /**
     * 错误页图
     */
    private Integer errorResId;
    /**
     * 保留为bitmap
     */
    private boolean asBitmap;
    /**
     * 加载失败后，重试的次数
     */
    private int retryCount;
    /**
     * 指定图片的宽高
     */
    private Size size;
    /**
     * Despite its name this int stores the Builder's loadMode and is what loadMode() returns;
     * ImageLoader treats 0 as center crop.
     */
    private int isDrawable;
    /**
     * Backs isDrawable(); when true, ImageLoader builds a plain drawable request even if isGif or
     * asBitmap is set.
     */
    private boolean isDrawable2;
    private boolean isGif;
    private boolean skipMemoryCache;
    private DiskCacheStrategy diskCacheStrategy;
    /**
     * Thumbnail size factor; ImageLoader requests a scaled thumbnail only when it is above 0.
     */
    private float thumbnailMultiplier;
    /**
     * When set, ImageLoader loads this URL as a GIF thumbnail and puts the main request straight
     * into the view, skipping the target fields below.
     */
    private String thumbnailUrl;
    /**
     * First choice of custom target in ImageLoader; when set, the request is loaded into it
     * instead of the ImageView.
     */
    private SimpleTarget<Bitmap> transformation;
    /**
     * Second choice of target, used only when transformation is null.
     */
    private ViewTarget<? extends View, com.bumptech.glide.load.resource.drawable.GlideDrawable> viewTarget;
    /**
     * Third choice of target, used only when transformation and viewTarget are null.
     */
    private PreloadTarget animation;
    /**
     * Last choice of target, checked only when the three targets above are all null.
     */
    private AppWidgetTarget fallbackDrawable;
    /**
     * ImageLoader applies this resource only when sizeRequest is null.
     */
    private Integer fallbackResId;
    private Priority priority;
    private boolean crossFade;
    private boolean centerCrop;
    private boolean fitCenter;
    private boolean animateOff;
    /**
     * Animator that ImageLoader hands to Glide's animate(); when set, it also keeps fallbackResId
     * from being applied.
     */
    private com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator sizeRequest;
    //是否只做预加载
    private boolean retrieveOnly;
    // 压缩质量
    private int quality;

    /**
     * Has no constructor arguments or setters here, so a new Size() reports 0 for both width and
     * height.
     */
    public static class Size {
        private int width;
        private int height;

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }
    }

    /**
     * Each constant carries the Glide Priority value that ImageLoader passes on through glidePriority().
     */
    public enum Priority {
        // Meaning: The order in which requests are processed.
        LOW(com.bumptech.glide.Priority.LOW),
        NORMAL(com.bumptech.glide.Priority.NORMAL),
        HIGH(com.bumptech.glide.Priority.HIGH),
        IMMEDIATE(com.bumptech.glide.Priority.IMMEDIATE);

        /**
         * The Glide value that ImageLoader passes to the request's priority().
         */
        com.bumptech.glide.Priority glidePriority;

        Priority(com.bumptech.glide.Priority glidePriority) {
            this.glidePriority = glidePriority;
        }

        public com.bumptech.glide.Priority glidePriority() {
            return glidePriority;
        }
    }

    /**
     * Each constant carries the com.bumptech.glide.load.engine.DiskCacheStrategy value that ImageLoader passes on through
     * glideStrategy().
     */
    public enum DiskCacheStrategy {
        NONE(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE),
        SOURCE(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE),
        RESULT(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT),
        ALL(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        private com.bumptech.glide.load.engine.DiskCacheStrategy glideStrategy;

        DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy glideStrategy) {
            this.glideStrategy = glideStrategy;
        }

        public com.bumptech.glide.load.engine.DiskCacheStrategy glideStrategy() {
            return glideStrategy;
        }
    }


    /**
     * Note the crossing of names: builder.loadMode goes into isDrawable and builder.isDrawable
     * into isDrawable2.
     */
    private ImageOptions(Builder builder) {
        this.placeholderResId = builder.placeholderResId;
        this.errorResId = builder.errorResId;
        this.asBitmap = builder.asBitmap;
        this.retryCount = builder.retryCount;
        this.size = builder.size;
        this.isDrawable = builder.loadMode;
        this.isDrawable2 = builder.isDrawable;
        this.isGif = builder.isGif;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.thumbnailMultiplier = builder.thumbnailMultiplier;
        this.thumbnailUrl = builder.thumbnailUrl;
        this.transformation = builder.transformation;
        this.viewTarget = builder.viewTarget;
        this.animation = builder.animation;
        this.fallbackDrawable = builder.fallbackDrawable;
        this.fallbackResId = builder.fallbackResId;
        this.sizeRequest = builder.sizeRequest;
        this.priority = builder.priority;
        this.crossFade = builder.crossFade;
        this.centerCrop = builder.centerCrop;
        this.fitCenter = builder.fitCenter;
        this.animateOff = builder.animateOff;
        this.retrieveOnly = builder.retrieveOnly;
        this.quality = builder.quality;
        this.cacheKey = builder.cacheKey;
    }

    /**
     * Copies every field into a new Builder so a variant can be built from existing options. For
     * example, toBuilder(ImageLoader.defaultOptions).setIsGif(true).build() still yields a
     * drawable request, because the copied isDrawable true takes precedence in ImageLoader.
     */
    public static Builder toBuilder(ImageOptions imageOptions) {
        Builder builder = new Builder();
        builder.placeholderResId = imageOptions.placeholderResId;
        builder.errorResId = imageOptions.errorResId;
        builder.asBitmap = imageOptions.asBitmap;
        builder.retryCount = imageOptions.retryCount;
        builder.size = imageOptions.size;
        builder.loadMode = imageOptions.isDrawable;
        builder.isDrawable = imageOptions.isDrawable2;
        builder.isGif = imageOptions.isGif;
        builder.skipMemoryCache = imageOptions.skipMemoryCache;
        builder.diskCacheStrategy = imageOptions.diskCacheStrategy;
        builder.thumbnailMultiplier = imageOptions.thumbnailMultiplier;
        builder.thumbnailUrl = imageOptions.thumbnailUrl;
        builder.transformation = imageOptions.transformation;
        builder.viewTarget = imageOptions.viewTarget;
        builder.animation = imageOptions.animation;
        builder.fallbackDrawable = imageOptions.fallbackDrawable;
        builder.fallbackResId = imageOptions.fallbackResId;
        builder.sizeRequest = imageOptions.sizeRequest;
        builder.priority = imageOptions.priority;
        builder.centerCrop = imageOptions.centerCrop;
        builder.fitCenter = imageOptions.fitCenter;
        builder.animateOff = imageOptions.animateOff;
        builder.crossFade = imageOptions.crossFade;
        builder.retrieveOnly = imageOptions.retrieveOnly;
        builder.quality = imageOptions.quality;
        builder.cacheKey = imageOptions.cacheKey;
        return builder;
    }

    public Integer placeholderResId() {
        return placeholderResId;
    }

    public Integer errorResId() {
        return errorResId;
    }

    public boolean asBitmap() {
        return asBitmap;
    }

    public Size size() {
        return size;
    }

    /**
     * Reads the int field named isDrawable, which holds the load mode.
     */
    public int loadMode() {
        return isDrawable;
    }

    /**
     * Reads isDrawable2, the Builder's isDrawable flag.
     */
    public boolean isDrawable() {
        return isDrawable2;
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean skipMemoryCache() {
        return skipMemoryCache;
    }

    public DiskCacheStrategy diskCacheStrategy() {
        return diskCacheStrategy;
    }

    public Priority priority() {
        return priority;
    }

    public float thumbnailMultiplier() {
        return thumbnailMultiplier;
    }

    public String thumbnailUrl() {
        return thumbnailUrl;
    }

    public SimpleTarget<Bitmap> transformation() {
        return transformation;
    }

    public PreloadTarget animation() {
        return this.animation;
    }

    public AppWidgetTarget fallbackDrawable() {
        return this.fallbackDrawable;
    }

    public Integer fallbackResId() {
        return this.fallbackResId;
    }

    public ViewTarget<? extends View, com.bumptech.glide.load.resource.drawable.GlideDrawable> viewTarget() {
        return this.viewTarget;
    }

    public com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator sizeRequest() {
        return sizeRequest;
    }

    public String cacheKey() {
        return this.cacheKey;
    }

    // =============== builder ===========================

    public static class Builder {
        // 占位图resource-id(默认无)
        private Integer placeholderResId;
        // 错误图resource-id(默认无)
        private Integer errorResId;
        // 是否要保存成为bitmap(默认false)
        private boolean asBitmap;
        // 重试的次数
        private int retryCount;
        // 图片大小自定义(一般不传)
        private Size size;
        // 加载模式(默认是0)
        private int loadMode = 0;
        /**
         * Together with isGif and asBitmap, this selects the request type; all three default to
         * false, which gives a drawable request.
         */
        private boolean isDrawable;
        private boolean isGif;
        // 是否跳过内存缓存(默认false)
        private boolean skipMemoryCache;
        // 磁盘缓存策略(默认ALL)
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
        // 请求图片的优先级(默认高)
        private Priority priority = Priority.HIGH;
        // 指定图片压缩质量 0-100
        private int quality = 90;
        // 缩略图比例(大于0时生效)
        private float thumbnailMultiplier;

        private com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator sizeRequest;

        private boolean crossFade;
        private boolean centerCrop;
        private boolean fitCenter;
        private boolean animateOff;

        //缩略图,提供一个[网络url]
        private String thumbnailUrl;
        private SimpleTarget<Bitmap> transformation;
        private ViewTarget<? extends View, com.bumptech.glide.load.resource.drawable.GlideDrawable> viewTarget;
        private PreloadTarget animation;
        private AppWidgetTarget fallbackDrawable;
        private Integer fallbackResId;

        private boolean retrieveOnly;

        private String cacheKey;

        /**
         * Only loadMode, diskCacheStrategy, priority, isDrawable and isGif have setters. Every other field
         * keeps its default unless it is carried over from an existing ImageOptions through
         * toBuilder.
         */
        public Builder setLoadMode(int loadMode) {
            // ImageLoader treats 0 as center crop and other values as fit center, except GIF
            // requests, which fit only for 1.
            this.loadMode = loadMode;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setIsDrawable(boolean isDrawable) {
            // When true it overrides isGif and asBitmap in ImageLoader.
            this.isDrawable = isDrawable;
            return this;
        }

        public Builder setIsGif (boolean isGif) {
            // Takes effect only when isDrawable is false, and then it wins over asBitmap.
            this.isGif = isGif;
            return this;
        }

        public ImageOptions build() {
            // Each call creates a new ImageOptions, so one Builder can produce several instances,
            // and later setter calls do not change ones already built.
            return new ImageOptions(this);
        }
    }
}
