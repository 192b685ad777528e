/*
 * Shows an image for a media item in an ImageView. Pictures and videos get a small thumbnail
 * loaded from the network, with the URL built by the URL provider from the item id and etag. Any
 * other item gets a file-type icon chosen by extension from the Customization. The enum overload
 * hands over to the string overload. Each path clears what the other path sets: the thumbnail path
 * clears the background and the icon path clears the image, so a reused ImageView never shows
 * both.
 */
package com.gallavio.ui.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import com.gallavio.androidsync.R
import com.gallavio.client.customization.Customization
import com.gallavio.domain.service.IImageUrlProvider
import com.gallavio.domain.service.ImageLoader
import com.gallavio.domain.service.ImageLoaderOptions
import com.gallavio.media.model.Item
import com.gallavio.util.StringUtil

class ItemImageHelper(
    private val context: Context,
    private val customization: Customization,
    private val imageLoader: ImageLoader,
    private val imageUrlProvider: IImageUrlProvider
) : IItemImageHelper {

    /**
     * Branches on the enum directly and passes the item's etag as the fingerprint.
     */
    override fun setItemImageIntoImageView(item: Item, imageView: ImageView) {
        when (item.mediatype) {
            Item.MediaType.Video, Item.MediaType.Picture -> {
                loadThumbnailFromNetwork(item.guid, item.etag, imageView)
            }
            else -> setPreviewIcon(item.name, imageView)
        }
    }

    /**
     * The string overload matches only the exact strings "picture" and "video", so any other value
     * of mediaType.value gets the preview icon.
     */
    override fun setItemImageIntoImageView(guid: Long, name: String?, mediaType: Item.MediaType, fingerprint: String?, imageView: ImageView) {
        setItemImageIntoImageView(guid, name, mediaType.value, fingerprint, imageView)
    }

    override fun setItemImageIntoImageView(guid: Long, name: String?, mediaType: String, fingerprint: String?, imageView: ImageView) {
        when (mediaType) {
            "picture", "video" -> {
                loadThumbnailFromNetwork(guid, fingerprint, imageView)
            }
            else -> setPreviewIcon(name, imageView)
        }
    }

    private fun loadThumbnailFromNetwork(itemId: Long, etag: String?, imageView: ImageView) {
        imageView.setBackgroundResource(0) // otherwise background is displayed
        // Requests center-crop and fit scaling, with the generic media drawable as the
        // placeholder.
        val imageLoaderOptions = ImageLoaderOptions().apply {
            centerCrop = true
            fit = true
            placeholder = R.drawable.media
        }
        imageLoader.loadFromNetworkIntoImageView(
            imageUrlProvider.getUrlForSmallThumbnail(itemId.toString(), etag),
            imageView,
            imageLoaderOptions
        )
    }

    /**
     * Uses the Customization to try to set the preview icon for the given file in the given view.
     *
     * If no preview is found in the customization nothing is done.
     */
    private fun setPreviewIcon(filename: String?, imageView: ImageView) {
        val fileExtension = StringUtil.getFileExtension(filename)
        // When the Customization has no icon for the extension, the view is left as it was,
        // including any earlier thumbnail.
        customization.getFilePreviewIcon(fileExtension)?.run {
            val iconColor = customization.getFileThumbnailIconColor(fileExtension)
            val iconColorInt = ResourcesCompat.getColor(context.applicationContext.resources, iconColor, null)
            val borderColor = ResourcesCompat.getColor(context.applicationContext.resources, R.color.file_thumbnail_stroke, null)
            // The content must be a drawable resource id whose drawable is a BitmapDrawable,
            // because both this cast and the one below depend on it.
            val previewIconResId = content as Int
            val layerDrawable = context.applicationContext.resources.getDrawable(R.drawable.common_imgfilethumb_small) as LayerDrawable
            // Only the color-indicator layer takes the file-type color.
            layerDrawable.findDrawableByLayerId(R.id.file_color_indicator)
                    .setColorFilter(iconColorInt, PorterDuff.Mode.SRC_IN)
            val bitmapDrawable = ResourcesCompat.getDrawable(context.applicationContext.resources, previewIconResId, null) as BitmapDrawable
            bitmapDrawable.gravity = Gravity.CENTER
            // The icon itself is tinted with the stroke color, not with the file-type color.
            bitmapDrawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN)
            layerDrawable.setDrawableByLayerId(R.id.file_thumbnail_icon, bitmapDrawable)
            imageView.background = layerDrawable
            imageView.setImageResource(0) // clear drawable, otherwise it is displayed
        }
    }
}
