/*
 * Extends TextDesignSunshine with a particle background and decorative edge images. The background
 * is drawn from three particle backgrounds by a PseudoRandomList, and the decorative images from
 * three drawable pairs by a PseudoRandomIndex. Both generators register with the inherited
 * listeners. The init block widens the inherited relative insets on every side, and the two allows
 * overrides keep images at the edges rather than in rows.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.extensions.random.PseudoRandomIndex
import ly.img.android.pesdk.extensions.random.PseudoRandomList
import ly.img.android.pesdk.extensions.random.addListener
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBrushParticlesBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignCircleParticlesBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignParticlesBackground
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignTriangleParticlesBackground

/**
 * Same as [TextDesignSunshine] but with a random background
 * and random decorative images.
 */
open class TextDesignParticles : TextDesignSunshine {

  /**
   * A getter rather than a stored value, so every read asks the generator again.
   */
  override val background: TextDesignBackground
    get() = pseudoRandomBackground.random

  override fun createDecorativeImages(): Array<ImageSource> {
    // The index range 0..2 matches the three branches one to one, so the else branch is reached
    // only if the index leaves that range.
    return when (pseudoRandomDecoType.random) {
      0 -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_01),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_02)
      )
      1 -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_03),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_04)
      )
      2 -> arrayOf(
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_05),
        ImageSource.create(R.drawable.imgly_text_design_particle_holder_06)
      )
      else -> throw RuntimeException("Random out of range")
    }
  }

  /**
   * Runs during construction before the later property initializers. Setting all four sides to 0.3
   * leaves room around the text for the edge images.
   */
  init {
    relativeInsets.apply {
      setBottom(0.3f)
      setTop(0.3f)
      setLeft(0.3f)
      setRight(0.3f)
    }
  }

  /**
   * Each instance creates its own three background objects.
   */
  private val backgrounds: List<TextDesignParticlesBackground> = listOf(
    TextDesignBrushParticlesBackground(),
    TextDesignCircleParticlesBackground(),
    TextDesignTriangleParticlesBackground()
  )

  private val pseudoRandomBackground = PseudoRandomList { backgrounds }.apply {
    addListener(listeners)
  }

  /**
   * The inclusive range yields exactly three indices, one per drawable pair.
   */
  private val pseudoRandomDecoType = PseudoRandomIndex { 0..2 }.apply {
    addListener(listeners)
  }

  /**
   * Together with allowsEdgeImages, this places decorative images at the edges rather than in
   * separate rows.
   */
  override fun allowsImageRows(): Boolean {
    return false
  }

  override fun allowsEdgeImages(): Boolean {
    return true
  }

  companion object {
    @JvmField var defaultIdentifier = "imgly_text_design_particles"
    private val defaultFonts = listOf(
      "imgly_font_permanent_marker",
      "imgly_font_wolesbro",
      "imgly_font_wolesbro",
      "imgly_font_montserrat_light"
    )

    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignParticles> {
      override fun createFromParcel(source: Parcel) = TextDesignParticles(source)
      override fun newArray(size: Int): Array<TextDesignParticles?> = arrayOfNulls(size)
    }
  }

  constructor() : this(
    defaultIdentifier, defaultFonts
  )

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  /**
   * Restores an instance from a Parcel; CREATOR calls this.
   */
  constructor(parcel: Parcel) : super(parcel)
}
