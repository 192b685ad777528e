/*
 * Particle background preset that scatters the ten brush particle drawables around the text, with
 * a particle radius of 0.06 of the working width (60 of 1000 units) instead of the base default of
 * 0.04. Placement, image choice and per-particle opacity all come from
 * TextDesignParticlesBackground, and the particle cap stays at the default of 50.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

class TextDesignBrushParticlesBackground : TextDesignParticlesBackground(
  listOf(
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_01),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_02),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_03),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_04),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_05),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_06),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_07),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_08),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_09),
    ImageSource.create(R.drawable.imgly_text_design_particle_brush_10)
  ),
  relativeParticleRadius = 0.06f
)
