/*
 * Lays out a single text row with a decorative image on one side or, when a right image is given,
 * on both sides. The inherited text element is built first, then `buildElements` appends one image
 * rect, or two with a right image, sized by `imageAttributes`. `textFrame` shrinks the text area
 * by the image width on whichever sides hold an image. `draw` depends on that element order: it
 * draws the text element at index 0, puts `leftImage` into the rect at index 1, and puts
 * `rightImage` into the rect at index 2 when one exists.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.draw.drawTextInFrame
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignMath
import ly.img.android.pesdk.backend.text_design.model.TextDesignRowLayouts.RowLayout.TextDesignSingleRow
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.drawImage
import ly.img.android.pesdk.kotlin_extension.setPaintColor

/**
 * Draws one text line with an image on its left or right side.
 *
 * If a [rightImage] is given, images are drawn on both sides of the text.
 */
open class TextDesignRowImage(
        words: Words,
        maxWidth: Float,
        attributes: TextDesignAttributes,
        private var leftImage: ImageSource? = null,
        private var rightImage: ImageSource? = null,
        private var imagePosition: ImagePosition = ImagePosition.left) : TextDesignSingleRow(
        words, maxWidth, attributes) {

    enum class ImagePosition {
        left, right
    }

    /**
     * The image rect starts at the frame's top-left corner and takes its size from
     * `imageAttributes`, so each call creates fresh rects.
     */
    override fun buildElements(): MutableList<TextDesignElement> {
        val elements = super.buildElements()

        val rect = MultiRect.obtain()

        // Align with the frame's top
        rect.setTopClamped(frame.top)
        // Align with the frame's left
        rect.setLeftClamped(frame.left)

        // Width of image
        rect.setRightClamped(rect.left + imageAttributes.width)

        // Height of image
        rect.setBottomClamped(rect.top + imageAttributes.height)


        // With a single image on the right, the image rect is moved past the width of
        // the text frame.
        if (rightImage == null && imagePosition == ImagePosition.right) {
            rect.offset(textFrame.width, 0f)
        }

        elements.add(TextDesignElement("stickerClock", rect, attributes.font))
        // The second image rect is shifted by (first element width − image width). For example, a
        // 300-wide text element with a 60-wide image moves the copy 240 to the right.
        if (rightImage != null) {
            val text = elements.firstOrNull()
            if (text != null) {
                val toRight = MultiRect.obtainCopy(rect)
                val deltaLeft = text.frame.width - toRight.getWidth()
                toRight.offset(deltaLeft, 0f)
                elements.add(TextDesignElement("stickerClock", toRight, attributes.font))

            }
        }

        return elements
    }

    override fun draw(canvas: Canvas) {
        // This expects the text element at index 0 and the first image rect at index 1. That is
        // the order `buildElements` produces when the parent adds one element.
        val textLayoutElement = elements[0]
        val textElement = elements[1]


        canvas.save()
        val text = textLayoutElement.text
        val drawableFont = DrawableFont(textLayoutElement.font)

        val paint = TextPaint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.typeface = drawableFont.getTypeface()
        paint.textAlign = Paint.Align.LEFT
        paint.textAlign = attributes.alignment
        paint.textSize = 1000f
        paint.color = attributes.textColor

        // The text is laid out at a 1000 reference size and fitted into the frame that
        // `getElementFrame` returns for that size.
        drawTextInFrame(canvas, text, paint, getElementFrame(textLayoutElement, 1000f), true)
        canvas.restore()

        val imagePaint = Paint()
        imagePaint.isAntiAlias = true
        imagePaint.isFilterBitmap = true
        imagePaint.setPaintColor(attributes.textColor)

        val leftImage = this.leftImage
        // `leftImage` is drawn into the first image rect whether that rect sits left or right of
        // the text.
        if (null != leftImage) {
            val leftFrame = MultiRect.obtainCopy(textElement.frame)
            canvas.drawImage(leftImage, leftFrame, imagePaint, ImageDrawMode.FIT)
            leftFrame.recycle()
        }
        if (elements.size > 2) {
            val textElement = elements[2].frame
            // This moves the stored element frame itself, not a copy, so the second image's left
            // edge sits on the text element's right edge.
            textElement.offsetTo(elements[0].frame.right, textElement.top)

            val rightImage = this.rightImage
            if (null != rightImage) {
                val rightFrame = MultiRect.obtainCopy(textElement)
                canvas.drawImage(rightImage, rightFrame, imagePaint, ImageDrawMode.FIT)
                rightFrame.recycle()
            }
        }
    }

    override val textFrame: MultiRect
        get() {
            // This works on a copy of the parent frame. With only a right image the frame stays
            // unchanged, because that image is placed past it in `buildElements`.
            val textFrame = MultiRect.obtainCopy(super.textFrame)
            val imageSize = imageAttributes
            if (rightImage == null) {
                if (imagePosition == ImagePosition.left) {
                    textFrame.setLeftClamped(textFrame.left + imageSize.width)
                }
            } else {
                textFrame.setLeftClamped(textFrame.left + imageSize.width)
                textFrame.setRightClamped(textFrame.right - imageSize.width)
            }
            return textFrame
        }

    val imageAttributes: SizeValue
        get() {
            // Without a left image the size is zero. An empty row falls through to that size
            // unchanged.
            val size = (leftImage?.size ?: ImageSize.ZERO)
            val firstWithSpaces =
                    words.joined(withSpaces = true).firstOrNull()

            if (firstWithSpaces != null) {

                val drawableFont = DrawableFont(attributes.font)

                val textSize = drawableFont.measure(firstWithSpaces, 1000f)

                // With two images their combined width goes into the split. Dividing
                // `horizontal[0]` by `side` then gives each image its share: a split width of 200
                // gives 100 per image.
                val side = if (rightImage != null) 2 else 1

                val horizontal = TextDesignMath.splitHorizontal(
                        frame.width, size.width * side, size.height,
                        textSize.width, textSize.height)

                return SizeValue(horizontal[0] / side, horizontal[1])
            } else {
                return SizeValue(size)
            }
        }
}
