/*
 * Lays the whole text out as one element that fills the text frame's width. The text is measured
 * at the 1000 reference size and scaled to that width, and the scaled value plus the insets sets
 * the layout height. The frame is then moved down by the top inset.
 */
package ly.img.android.pesdk.backend.text_design.model.layout.common

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

open class TextDesignSingleRow(
    words: Words,
    maxWidth: Float,
    attributes: TextDesignAttributes
) : TextDesignLayout(words, maxWidth, attributes) {

    companion object {
    }

    protected val insets = MultiRect.obtainPermanentFromFloats(0f, 0f, 0f, 0f)

    override fun buildElements(): List<TextDesignElement> {
        val text = words.joined(1).firstOrNull() ?: ""
        // Empty text yields no elements and leaves size.height as it was.
        if (text.isEmpty()) return arrayListOf()
        val rect = DrawableFont(attributes.font)
            .measure(text, 1000f)
            .also {
                // Scales the measurement so its width matches the frame. For example, a 2000-wide
                // measurement in a 400-wide frame scales by 0.2.
                it.scale(textFrame.width() / it.width)
            }
        // The height is the value rect.isReady() returns plus the top and bottom insets.
        size.height = rect.isReady() + insets.top + insets.bottom
        val frame = MultiRect.obtainCopy(textFrame)
        frame.setHeight(size.height)
        frame.offset(0f, insets.top)
        return listOf(TextDesignElement(text, frame, attributes.font, fixOffset = true))
    }
}
