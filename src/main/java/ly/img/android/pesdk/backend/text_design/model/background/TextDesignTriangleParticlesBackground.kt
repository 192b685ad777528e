/*
 * Particle background preset that scatters the ten triangle particle drawables around the text. It
 * keeps the base class defaults: a radius of 0.04 of the working width, so 40 units of the
 * 1000-unit space, and at most 50 particles, with placement and opacity handled by
 * TextDesignParticlesBackground.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

class TextDesignTriangleParticlesBackground : TextDesignParticlesBackground(
  listOf(
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_01),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_02),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_03),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_04),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_05),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_06),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_07),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_08),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_09),
    ImageSource.create(R.drawable.imgly_text_design_particle_triangle_10)
  )
)
