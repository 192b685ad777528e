package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.adjustment.AdjustmentShaderIds;

/**
 * The {@link AdjustProgramBase}
 * that implements the tone adjustments inside the openGL source.
 *
 * <ul>
 * <li>{@link #bindImageTexture(GlTexture)} - to bind the image texture.</li>
 * <li>{@link #setBlacks(float)} - sets the blacks value.</li>
 * <li>{@link #setGamma(float)} - sets the gamma value.</li>
 * <li>{@link #setHighlights(float)} - sets the highlights value.</li>
 * <li>{@link #setShadows(float)} - sets the shadows value.</li>
 * <li>{@link #setTemperature(float)} - sets the temperature value.</li>
 * <li>{@link #setWhites(float)} - sets the whites value.</li>
 * </ul>
 *
 * @see ColorMatrixAdjustProgram
 */
/* package */ abstract class AdjustProgramBase extends GlProgram {

  /**
   * Each location starts at -1 and is fetched by name on first use. The names must match the
   * uniforms in the adjust fragment source.
   */
  private int imageLocation = -1;
  private int temperatureLocation = -1;
  private int blacksLocation = -1;
  private int highlightsLocation = -1;
  private int colorOffsetLocation = -1;
  private int shadowsLocation = -1;
  private int colorMatrixLocation = -1;
  private int whitesLocation = -1;
  private int gammaLocation = -1;

  public AdjustProgramBase() {
    super(
        new GlVertexShader(AdjustmentShaderIds.vertex_shader_default),
        new GlFragmentShader(AdjustmentShaderIds.fragment_shader_adjust)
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
    // The image always uses unit 0. Any extra texture bound for this program needs a different
    // unit.
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }


  /**
   * Set the blacks point.
   *
   * @param blacks The blacks parameter value.
   */
  public void setBlacks(float blacks) {
    if (blacksLocation == -1) {
      blacksLocation = getUniform("u_blacks");
    }
    // glUniform1f writes to the program currently in use, so call these setters only while this
    // program is active.
    GLES20.glUniform1f(blacksLocation, blacks);
  }


  /**
   * Set the gamma point.
   *
   * @param gamma The gamma parameter value.
   */
  public void setGamma(float gamma) {
    if (gammaLocation == -1) {
      gammaLocation = getUniform("u_gamma");
    }
    GLES20.glUniform1f(gammaLocation, gamma);
  }

  /**
   * Set the highlights point.
   *
   * @param highlights The highlights parameter value.
   */
  public void setHighlights(float highlights) {
    if (highlightsLocation == -1) {
      highlightsLocation = getUniform("u_highlights");
    }
    GLES20.glUniform1f(highlightsLocation, highlights);
  }


  /**
   * Set the shadows point.
   *
   * @param highlights The shadows parameter value.
   */
  public void setShadows(float highlights) {
    if (shadowsLocation == -1) {
      shadowsLocation = getUniform("u_shadows");
    }
    GLES20.glUniform1f(shadowsLocation, highlights);
  }

  /**
   * Set the temperature.
   *
   * @param temperature The temperature parameter value.
   * @see #setWhites(float)
   */
  public void setTemperature(float temperature) {
    if (temperatureLocation == -1) {
      temperatureLocation = getUniform("u_temperature");
    }
    GLES20.glUniform1f(temperatureLocation, temperature);
  }

  /**
   * Set the whites point.
   *
   * @param whites The whites parameter value.
   */
  public void setWhites(float whites) {
    if (whitesLocation == -1) {
      whitesLocation = getUniform("u_whites");
    }
    GLES20.glUniform1f(whitesLocation, whites);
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
    // The ColorMatrix programs pass offsets already scaled to 0 to 1, so values here use the same
    // range.
    GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
  }

  @Override
  public void resetLocations() {
    imageLocation = -1;
    temperatureLocation = -1;
    blacksLocation = -1;
    highlightsLocation = -1;
    colorOffsetLocation = -1;
    shadowsLocation = -1;
    colorMatrixLocation = -1;
    whitesLocation = -1;
    gammaLocation = -1;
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
    // With transpose false, GL reads the array column-major, so each run of four floats becomes
    // one column of the mat4. At least 16 floats are read from index 0.
    GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, matrix, 0);
  }
}
