package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Wraps the sharpness adjustment shaders. Uniform locations are cached lazily, with -1 meaning not
 * yet looked up.
 */
abstract class SharpnessProgramBase extends GlProgram {

  private int imageLocation = -1;
  private int pixelDimensionLocation = -1;
  private int sharpnessLocation = -1;

  public SharpnessProgramBase() {
    super(
        new ly.img.android.opengl.canvas.GlVertexShader(
            ly.img.android.pesdk.backend.adjustment.AdjustmentShaderIds.vertex_shader_default),
        new ly.img.android.opengl.canvas.GlFragmentShader(
            ly.img.android.pesdk.backend.adjustment.AdjustmentShaderIds.fragment_shader_sharpness)
    );
  }

  /**
   * Sets the source texture as input texture
   *
   * @param image the input texture
   */
  public void bindImage(GlTexture image) {
    if (imageLocation == -1)
      imageLocation = getUniform("u_image");
    // The image always occupies texture unit 0.
    image.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  /**
   * Sets the per pixel dimension
   *
   * @param x per pixel size in x direction
   * @param y per pixel size in y direction
   */
  public void setPixelDimension(float x, float y) {
    if (pixelDimensionLocation == -1)
      pixelDimensionLocation = getUniform("u_pixelDimension");
    // Uploaded as given; this method does no scaling.
    GLES20.glUniform2f(pixelDimensionLocation, x, y);
  }

  /**
   * Sets the overall sharpness to be applied.
   *
   * @param sharpness amount of sharpness to be applied
   */
  public void setSharpness(float sharpness) {
    if (sharpnessLocation == -1)
      sharpnessLocation = getUniform("u_sharpness");
    GLES20.glUniform1f(sharpnessLocation, sharpness);
  }

  /**
   * Forgets the cached uniform locations, so they are looked up again on next use.
   */
  @Override
  public void resetLocations() {
    // All three cached locations must be cleared so they are fetched again after a reset.
    imageLocation = -1;
    pixelDimensionLocation = -1;
    sharpnessLocation = -1;
  }

}
