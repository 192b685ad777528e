/*
 * Upper-cases the text and lays out each line as a plain TextDesignRowMultiline, with no mask,
 * empty padding and zero skew. Only the alignment varies, drawn per row from the inherited
 * pseudoRandomAlignment. Rows keep the full width because isAutoWidth is false.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Uses [TextDesignRowMultiline].
 */
open class TextDesignMultiline : TextDesignMasked {
  override val isAutoWidth: Boolean
    get() = false

  /**
   * The parent transformation runs first and its result is upper-cased; Kotlin's toUpperCase uses
   * the default locale.
   */
  override fun transformText(inputText: String): String = super.transformText(inputText).toUpperCase()

  override fun createRow(words: Words, lineIndex: Int, maxWidth: Float, attributes: TextDesignAttributes):
    TextDesignLayout {
      // Alignment is redrawn for every row, so consecutive lines can be aligned differently.
      attributes.alignment = pseudoRandomAlignment.random

      return TextDesignRowMultiline(
        words = words,
        rowWidth = maxWidth,
        attributes = attributes,
        mask = null,
        padding = MultiRect.obtainEmpty(),
        roundCorners = -1,
        skewX = 0f,
        skewXLocal = true
      ).apply {
        // Automatic text colouring and masking are both switched off after construction, so the
        // row draws the text only.
        isAutoTextColor = false
        isMasked = false
      }
    }

  companion object {
    @JvmField var defaultIdentifier = "imgly_text_design_multiline"
    private val defaultFonts = listOf("imgly_font_abril_fatface_regular")

    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignMultiline> {
      override fun createFromParcel(source: Parcel) = TextDesignMultiline(source)
      override fun newArray(size: Int): Array<TextDesignMultiline?> = arrayOfNulls(size)
    }
  }

  constructor() : this(
    defaultIdentifier, defaultFonts
  )

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
}
