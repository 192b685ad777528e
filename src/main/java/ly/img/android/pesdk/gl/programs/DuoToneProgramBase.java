package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.filter.FilterShaderIds;

/**
 * A program to apply the duo tone effect to the image.
 */
/* package */ abstract class DuoToneProgramBase extends GlProgram {

  private int intensityLocation = -1;
  private int lightLocation = -1;
  private int imageLocation = -1;
  private int darkLocation = -1;

  public DuoToneProgramBase() {
    // The default filter vertex shader is paired with the duo tone fragment source. Uniform names
    // below must match it.
    super(
        new GlVertexShader(FilterShaderIds.vertex_shader_default),
        new GlFragmentShader(FilterShaderIds.fragment_shader_duo_tone)
    );
  }

  /**
   * Binds a image to the texture unit 0 {@link GLES20#GL_TEXTURE0} to the program uniform variable "u_image".
   *
   * @param texture the image texture to be filtered {@link GlTexture}
   */
  public void bindImageTexture(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = getUniform("u_image");
    }
    // Image on unit 0. No other texture is bound by this program.
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  /**
   * Set the config for the light vector.
   *
   * @param r The red value.
   * @param g The green value.
   * @param b The blue value.
   * @param a The alpha value.
   */
  public void setLight(float r, float g, float b, float a) {
    if (lightLocation == -1) {
      lightLocation = getUniform("u_light");
    }
    // Light and dark are each a full vec4 including alpha. All values are sent as given, with no
    // scaling.
    GLES20.glUniform4f(lightLocation, r, g, b, a);
  }

  /**
   * Set the config for the intensity of which the effect shows.
   *
   * @param intensity the intensity value
   */
  public void setIntensity(float intensity) {
    if (intensityLocation == -1) {
      intensityLocation = getUniform("u_intensity");
    }
    // glUniform1f writes to the program currently in use, so set values only while this program is
    // active.
    GLES20.glUniform1f(intensityLocation, intensity);
  }

  @Override
  public void resetLocations() {
    intensityLocation = -1;
    lightLocation = -1;
    imageLocation = -1;
    darkLocation = -1;
  }

  /**
   * Set the config for the dark vector.
   *
   * @param r The red value.
   * @param g The green value.
   * @param b The blue value.
   * @param a The alpha value.
   */
  public void setDark(float r, float g, float b, float a) {
    if (darkLocation == -1) {
      darkLocation = getUniform("u_dark");
    }
    GLES20.glUniform4f(darkLocation, r, g, b, a);
  }
}
