/*
 * Particle background preset that scatters the ten circle particle drawables around the text, with
 * a particle radius of 0.06 of the working width (60 of 1000 units) instead of the base default of
 * 0.04. Placement, image choice and per-particle opacity all come from
 * TextDesignParticlesBackground, and the particle cap stays at the default of 50.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.R

class TextDesignCircleParticlesBackground : TextDesignParticlesBackground(
  listOf(
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_01),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_02),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_03),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_04),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_05),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_06),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_07),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_08),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_09),
    ImageSource.create(R.drawable.imgly_text_design_particle_circle_10)
  ),
  relativeParticleRadius = 0.06f
)
