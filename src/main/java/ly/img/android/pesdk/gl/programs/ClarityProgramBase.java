package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.adjustment.AdjustmentShaderIds;

/**
 * The {@link ClarityProgramBase}
 * that implements the clarity effect inside the openGL source.
 */
/* package */ abstract class ClarityProgramBase extends GlProgram {

  private int imageLocation = -1;
  private int pixelDimensionLocation = -1;
  private int clarityLocation = -1;
  private int colorOffsetLocation = -1;
  private int colorMatrixLocation = -1;

  public ClarityProgramBase() {
    // This shares the adjustment vertex shader with AdjustProgramBase but uses the clarity
    // fragment source. Uniform names below must match it.
    super(
        new GlVertexShader(AdjustmentShaderIds.vertex_shader_default),
        new GlFragmentShader(AdjustmentShaderIds.fragment_shader_clarity)
    );
  }

  /**
   * Binds a image to the texture unit 0 {@link GLES20#GL_TEXTURE0} to the program uniform variable "u_image".
   *
   * @param texture the image texture  {@link GlTexture}
   */
  public void bindImageTexture(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = getUniform("u_image");
    }
    // Image on unit 0. No other texture is bound by this program.
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  /**
   * Set the pixel dimension of a single texel.
   *
   * @param u the x pixel dimension
   * @param v the y pixel dimension
   */
  public void setPixelDimension(float u, float v) {
    if (pixelDimensionLocation == -1) {
      pixelDimensionLocation = getUniform("u_pixelDimension");
    }
    // These are the size of one texel in texture space. For an 800x600 image that is 1/800 and
    // 1/600.
    GLES20.glUniform2f(pixelDimensionLocation, u, v);
  }

  /**
   * Set the clarity value.
   * @param clarity the clarity value
   */
  public void setClarity(float clarity) {
    if (clarityLocation == -1) {
      clarityLocation = getUniform("u_clarity");
    }
    GLES20.glUniform1f(clarityLocation, clarity);
  }

  @Override
  public void resetLocations() {
    imageLocation = -1;
    pixelDimensionLocation = -1;
    clarityLocation = -1;
    colorOffsetLocation = -1;
    colorMatrixLocation = -1;
  }

  /**
   * Adjust a color offset using a vec4 uniform.
   *
   * @param r The red value.
   * @param g The green value.
   * @param b The blue value.
   * @param a The alpha value.
   */
  public void setColorOffset(float r, float g, float b, float a) {
    if (colorOffsetLocation == -1) {
      colorOffsetLocation = getUniform("u_colorOffset");
    }
    // This is sent as a vec4. glUniform4f writes to the program currently in use.
    GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
  }

  /**
   * Adjust a color transform using a 4x4 float matrix as array.
   *
   * @param matrix A float array with the size of 16.
   */
  public void setColorMatrix(float[] matrix) {
    if (colorMatrixLocation == -1) {
      colorMatrixLocation = getUniform("u_colorMatrix");
    }
    // With transpose false, GL reads the 16 floats column-major, so each run of four becomes one
    // column of the mat4.
    GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, matrix, 0);
  }
}
