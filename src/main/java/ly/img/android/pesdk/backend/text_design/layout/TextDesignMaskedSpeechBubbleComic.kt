/*
 * Speech-bubble variant with the comic font. It switches the candidate bubble shapes on text
 * length and leaves row building to TextDesignMaskedSpeechBubble.createRow.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Behaves the same as TextDesignMaskedSpeechBubble with one addition.
 * Texts with fewer than 15 characters can get one more RowType.
 */

open class TextDesignMaskedSpeechBubbleComic : TextDesignMaskedSpeechBubble {

  override fun getRowTypes(words: Words): List<RowType> {
    // The threshold is strict: 14 characters gets the three short-text shapes, and 15 or more gets
    // only the first two.
    return if (words.countNumberOfCharacters() < 15) shortTextRowTypes else longTextRowTypes
  }

  companion object {
    @JvmField var defaultIdentifier = "imgly_text_design_masked_speech_bubble_comic"
    private val defaultFonts = listOf("imgly_font_permanent_marker")

    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignMaskedSpeechBubbleComic> {
      override fun createFromParcel(source: Parcel) = TextDesignMaskedSpeechBubbleComic(source)
      override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubbleComic?> = arrayOfNulls(size)
    }

    private val longTextRowTypes = listOf(
      RowType.comicSpeechBubbleFirst(),
      RowType.comicSpeechBubbleSecond()
    )
    /**
     * Same first two shapes as the long list, plus a third one available only to short texts.
     */
    private val shortTextRowTypes = listOf(
      RowType.comicSpeechBubbleFirst(),
      RowType.comicSpeechBubbleSecond(),
      RowType.comicSpeechBubbleThird()
    )
  }

  constructor() : this(
    defaultIdentifier, defaultFonts
  )

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
}
