/*
 * Builds badge-style text designs in which every line becomes a centred TextDesignRowMultiline.
 * Each row takes its mask and padding from one of four badge RowTypes drawn by a PseudoRandomList,
 * and whether the mask is applied comes from a PseudoRandomBoolean. Both generators register with
 * the inherited listeners. The companion supplies the default identifier, fonts, parcel creator
 * and row types.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.extensions.random.PseudoRandomBoolean
import ly.img.android.pesdk.extensions.random.PseudoRandomList
import ly.img.android.pesdk.extensions.random.addListener
import ly.img.android.pesdk.backend.text_design.model.layout.common.TextDesignLayout
import ly.img.android.pesdk.backend.text_design.model.attributes.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.masked.TextDesignRowMultiline
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Uses [TextDesignRowMultiline] with a random mask.
 */
open class TextDesignMaskedBadge : TextDesignMasked {
  override fun createRow(words: Words, lineIndex: Int, maxWidth: Float, attributes: TextDesignAttributes):
    TextDesignLayout {
    // Despite its name, imageId is a whole RowType; one is drawn per row, so lines of one text can
    // get different badges.
    val imageId = pseudoRandomRowTypes.random

    // This writes into the attributes object passed in, so the caller sees centred alignment after
    // the call.
    attributes.alignment = Paint.Align.CENTER

    val row = TextDesignRowMultiline(
      words = words,
      rowWidth = maxWidth,
      attributes = attributes,
      mask = imageId.mask,
      padding = imageId.getPadding(maxWidth),
      maskedPadding = imageId.maskedPadding,
      roundCorners = -1,
      lineHeight = .9f
    )
    // Resets the flexible mask bounds to their default rather than keeping whatever the row
    // computed.
    row.maskFlexBounds.setValue(row.maskFlexBounds.defaultValue)
    // Masking is drawn independently of the row type, so any badge shape can appear masked or
    // unmasked.
    row.isMasked = pseudoRandomBoolean.random
    return row
  }

  private val pseudoRandomRowTypes = PseudoRandomList { rowTypes }.apply {
    addListener(listeners)
  }
  private val pseudoRandomBoolean = PseudoRandomBoolean().apply {
    addListener(listeners)
  }

  companion object {
    /**
     * This is a var, so reassigning it changes the identifier of every later no-argument instance.
     */
    @JvmField var defaultIdentifier = "imgly_text_design_masked_badge"
    private val defaultFonts = listOf(
      "imgly_font_campton_bold"
    )

    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignMaskedBadge> {
      override fun createFromParcel(source: Parcel) = TextDesignMaskedBadge(source)
      override fun newArray(size: Int): Array<TextDesignMaskedBadge?> = arrayOfNulls(size)
    }

    /**
     * These four candidates are shared by all instances because they sit in the companion.
     */
    private val rowTypes = listOf(
      RowType.badgeFirst(),
      RowType.badgeSecond(),
      RowType.badgeThird(),
      RowType.badgeFourth()
    )
  }

  constructor() : this(
    defaultIdentifier, defaultFonts
  )

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
}
