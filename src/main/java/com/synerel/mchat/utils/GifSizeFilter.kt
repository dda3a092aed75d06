package com.synerel.mchat.utils

import android.content.Context
import com.synerel.mchat.R
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils

/**
 * Filter for GIF file from {@link MimeType#GIF}.
 */
class GifSizeFilter(
        /**
         * Define the minimum width to filter out those too small gifs
         */
        private val mMinWidth: Int,
        /**
         * Define the minimum height to filter out those too small gifs
         */
        private val mMinHeight: Int,
        /**
         * Define the maximum size of gifs to filter out those too large ones.
         */
        private val mMaxSize: Int
) : Filter() {

    /**
     * Restricts this filter to GIF items.
     */
    override fun constraintTypes(): Set<MimeType> {
        return object : HashSet<MimeType>() {
            init {
                add(MimeType.GIF)
            }
        }
    }

    override fun filter(context: Context, item: Item): IncapableCause? {
        if (!needFiltering(context, item)) {
            return null
        }

        // x and y are pixel width and height. item.size is in bytes, the same unit as mMaxSize.
        val size = PhotoMetadataUtils.getBitmapBound(context.contentResolver, item.contentUri)
        // Rejects when either dimension is below its minimum or the file exceeds mMaxSize.
        // Returning null accepts the item.
        return if (size.x < mMinWidth || size.y < mMinHeight || item.size > mMaxSize) {
            IncapableCause(1, context.getString(R.string.mchat_error_gif, mMinWidth,
                    PhotoMetadataUtils.getSizeInMB(mMaxSize).toString()))
        } else null

    }
}
