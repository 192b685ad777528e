/*
 * Lays out speech-bubble text designs in which each line becomes a TextDesignRowMultiline shaped
 * by a RowType. A PseudoRandomChooser picks that RowType from the candidates returned by
 * getRowTypes. Alignment comes from getAlign and masking from isRandomFlag. These three open
 * members are the hooks subclasses override. Both generators report to the inherited listeners.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.extensions.random.PseudoRandomBoolean
import ly.img.android.pesdk.extensions.random.PseudoRandomChooser
import ly.img.android.pesdk.extensions.random.addListener
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Uses [TextDesignRowMultiline] with different masks.
 */

open class TextDesignMaskedSpeechBubble : TextDesignMasked {
  override fun createRow(words: Words, lineIndex: Int, maxWidth: Float, attributes: TextDesignAttributes):
    TextDesignLayout {

    // The candidate list is passed at call time, so an override of getRowTypes can offer different
    // shapes depending on the words.
    val imageId = pseudoRandomRowType.random(getRowTypes(words))
    attributes.alignment = getAlign()
    // Spacing between lines is set on the attributes, while the row itself is built with a
    // lineHeight of 1.
    attributes.lineSpacing = .9f

    return TextDesignRowMultiline(
      words = words,
      rowWidth = maxWidth,
      attributes = attributes,
      mask = imageId.mask,
      padding = imageId.getPadding(maxWidth),
      maskedPadding = imageId.maskedPadding,
      roundCorners = -1,
      skewXLocal = imageId.isSkewXLocal,
      lineHeight = 1f,
      ellipsize = imageId.relativeEllipsize * maxWidth,
      expandVertical = true
    ).apply { isMasked = isRandomFlag }
  }

  /**
   * Hook for subclasses; the base class always offers the two default speech-bubble shapes.
   */
  open fun getRowTypes(words: Words): List<RowType> {
    return defaultRowTypes
  }

  /**
   * Hook for subclasses; left alignment is the default.
   */
  open fun getAlign(): Paint.Align {
    return Paint.Align.LEFT
  }

  /**
   * Every read draws a new value, so each row created gets its own masked decision.
   */
  open val isRandomFlag: Boolean
    get() = pseudoRandomBoolean.random

  /**
   * Rows are given the full maxWidth instead of shrinking to their text.
   */
  override val isAutoWidth: Boolean
    get() = false

  private val pseudoRandomBoolean = PseudoRandomBoolean().apply {
    addListener(listeners)
  }

  private val pseudoRandomRowType = PseudoRandomChooser().apply {
    addListener(listeners)
  }

  companion object {
    @JvmField var defaultIdentifier = "imgly_text_design_masked_speech_bubble"
    private val defaultFonts = listOf("imgly_font_roboto_black",
      "imgly_font_roboto_light",
      "imgly_font_roboto_black_italic",
      "imgly_font_roboto_light_italic")

    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignMaskedSpeechBubble> {
      override fun createFromParcel(source: Parcel) = TextDesignMaskedSpeechBubble(source)
      override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubble?> = arrayOfNulls(size)
    }

    /**
     * Two candidates shared by all instances that do not override getRowTypes.
     */
    private val defaultRowTypes = listOf(
      RowType.speechBubbleFirst(),
      RowType.speechBubbleSecond()
    )
  }

  constructor() : this(
    defaultIdentifier, defaultFonts
  )

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
}
