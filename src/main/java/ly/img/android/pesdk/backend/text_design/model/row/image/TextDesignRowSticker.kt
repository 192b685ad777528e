/*
 * Draws one image stretched into the row's text frame, with no words and the default attributes.
 * The constructor's height is applied to `size` in `init`. `buildElements` exposes a single
 * element with empty text that covers a copy of `textFrame`, and `draw` paints the image straight
 * into `textFrame` using the attributes' text color. The companion object holds ready-made
 * `ImageSource` instances for the bundled decorative and celebrate assets. `decorative1` serves as
 * the default image.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.TextDesignAssets
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignRowLayouts.RowLayout.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setPaintColor

/**
 * Draws a single image into the text frame of a layout without text.
 */
open class TextDesignRowSticker(
        width: Float,
        height: Float,
        private var image: ImageSource = decorative1,
        private var drawingModeAspectFit: Boolean = false
    ) : TextDesignLayout(
        Words(), width, TextDesignAttributes.DEFAULT) {

    init {
        // The parent is given only a width, so the height must be set here before any layout reads
        // `size`.
        size.setHeight(height)
    }

    override fun buildElements(): MutableList<TextDesignElement> {
        // The single element carries empty text and a copy of the text frame. This gives the
        // layout a bounding rect without any text to render.
        return arrayOf(TextDesignElement(
                "", MultiRect.obtainCopy(textFrame),
                attributes.font)).toMutableList()
    }

    override fun draw(canvas: Canvas) {
        val textLayoutElement = textFrame

        val imagePaint = Paint()
        imagePaint.isAntiAlias = true
        imagePaint.isFilterBitmap = true
        // The image is tinted with the attributes' text color, which is
        // `TextDesignAttributes.DEFAULT` here.
        imagePaint.setPaintColor(attributes.textColor)
        // `drawingModeAspectFit` set to true selects `ImageDrawMode.CENTER`. The default false
        // selects `ImageDrawMode.FIT`.
        canvas.drawImage(image, textLayoutElement, imagePaint, if(drawingModeAspectFit) ImageDrawMode.CENTER else ImageDrawMode.FIT)
    }

    companion object {
        @JvmField
        val decorative1 = ImageSource.create(TextDesignAssets.imgly_text_design_asset_decorative_01)
        @JvmField
        val decorative02 = ImageSource.create(TextDesignAssets.imgly_text_design_asset_decorative_02)
        @JvmField
        val decorative05 = ImageSource.create(TextDesignAssets.imgly_text_design_asset_decorative_05)
        @JvmField
        val decorative06 = ImageSource.create(TextDesignAssets.imgly_text_design_asset_decorative_06)



        @JvmField
        val celebrate03 = ImageSource.create(TextDesignAssets.imgly_text_design_asset_celebrate_03)
        @JvmField
        val celebrate04 = ImageSource.create(TextDesignAssets.imgly_text_design_asset_celebrate_04)
        @JvmField
        val celebrate05 = ImageSource.create(TextDesignAssets.imgly_text_design_asset_celebrate_05)

    }
}
