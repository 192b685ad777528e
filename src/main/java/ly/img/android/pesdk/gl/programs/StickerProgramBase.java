package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Base program for the sticker shader.
 */
abstract class StickerProgramBase extends GlProgram {


  /**
   * Cached uniform locations; -1 means not yet looked up.
   */
  private int outsideLineColorLocation = -1;
  private int outsideRangeRectLocation = -1;
  private int imageLocation = -1;
  private int colorOffsetLocation = -1;
  private int outsideLineAspectLocation = -1;
  private int colorMatrixLocation = -1;


  public StickerProgramBase() {
    super(
        new ly.img.android.opengl.canvas.GlVertexShader(ly.img.android.pesdk.gl.shaders.ShaderIds.vertex_shader_layer),
        new ly.img.android.opengl.canvas.GlFragmentShader(ly.img.android.pesdk.gl.shaders.ShaderIds.fragment_shader_sticker));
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


  public void setOutsideLineColor(float[] value) {
    if (outsideLineColorLocation == -1)
      outsideLineColorLocation = getUniform("u_outsideLineColor");
    // value must hold at least four floats.
    GLES20.glUniform4fv(outsideLineColorLocation, 1, value, 0);
  }


  public void setOutsideLineAspect(float value) {
    if (outsideLineAspectLocation == -1)
      outsideLineAspectLocation = getUniform("u_outsideLineAspect");
    GLES20.glUniform1f(outsideLineAspectLocation, value);
  }

  /**
   * Forgets the cached uniform locations, so they are looked up again on next use.
   */
  @Override
  public void resetLocations() {
    // Every cached location must be cleared here, or it is reused after a reset.
    outsideLineColorLocation = -1;
    outsideRangeRectLocation = -1;
    imageLocation = -1;
    colorOffsetLocation = -1;
    outsideLineAspectLocation = -1;
    colorMatrixLocation = -1;
  }


  public void setColorOffset(float x, float y, float z, float w) {
    if (colorOffsetLocation == -1)
      colorOffsetLocation = getUniform("u_colorOffset");
    GLES20.glUniform4f(colorOffsetLocation, x, y, z, w);
  }

  public void setOutsideRangeRect(float x, float y, float z, float w) {
    if (outsideRangeRectLocation == -1)
      outsideRangeRectLocation = getUniform("u_outsideRangeRect");
    GLES20.glUniform4f(outsideRangeRectLocation, x, y, z, w);
  }


  /**
   * A 4x4 color matrix can be set to modify the current color.
   *
   * @param value the 4x4 color matrix
   */
  public void setColorMatrix(float[] value) {
    if (colorMatrixLocation == -1)
      colorMatrixLocation = getUniform("u_colorMatrix");
    // With transpose false, GL reads the 16 floats in column-major order.
    GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, value, 0);
  }
}
