package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.filter.FilterShaderIds;

/* package */ abstract class Lut3dProgramBase extends GlProgram {

  // Uniform Variable Locations
  private int intensityLocation = -1;
  /**
   * -1 means the location has not been looked up yet. Each setter fetches its location once and
   * caches it until resetLocations.
   */
  private int texResLocation = -1;
  private int hTileCountLocation = -1;
  private int vTileCountLocation = -1;
  private int lutTextureLocation = -1;
  private int imageLocation = -1;

  public Lut3dProgramBase() {
    // Uniform names used below must match the names declared in the 3D LUT fragment source.
    super(
        new GlVertexShader(FilterShaderIds.vertex_shader_default),
        new GlFragmentShader(FilterShaderIds.fragment_shader_3d_lut)
    );
  }

  /**
   * Binds a image 2D to the texture unit 1 {@link GLES20#GL_TEXTURE1} to the program uniform variable "u_image".
   *
   * @param texture the image texture {@link GlTexture}
   */
  public void bindImageTexture(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = getUniform("u_image");
    }
    // The image goes on unit 1 because the LUT takes unit 0. If both used one unit, both samplers
    // would read the texture bound last.
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE1);
  }

  /**
   * Binds a lut image to the texture unit 0 {@link GLES20#GL_TEXTURE0} to the program uniform variable "u_lutTexture".
   *
   * @param texture the LUT texture {@link GlTexture}
   */
  public void bindLutTexture(GlTexture texture) {
    if (lutTextureLocation == -1) {
      lutTextureLocation = getUniform("u_lutTexture");
    }
    texture.bindTexture(lutTextureLocation, GLES20.GL_TEXTURE0);
  }

  /**
   * Set the horizontal tile count of the LUT texture.
   *
   * @param hTileCount horizontal tile count of the LUT texture.
   */
  public void setHTileCount(float hTileCount) {
    if (hTileCountLocation == -1) {
      hTileCountLocation = getUniform("u_hTileCount");
    }
    // glUniform1f writes to the program currently in use, so call the setters only while this
    // program is active.
    GLES20.glUniform1f(hTileCountLocation, hTileCount);
  }

  /**
   * Set the intensity of the LUT applied image.
   *
   * @param intensity the intensity value
   */
  public void setIntensity(float intensity) {
    if (intensityLocation == -1) {
      intensityLocation = getUniform("u_intensity");
    }
    GLES20.glUniform1f(intensityLocation, intensity);
  }

  /**
   * The resolution of the LUT texture.
   *
   * @param texRes the resolution of the LUT texture
   */
  public void setTexRes(float texRes) {
    if (texResLocation == -1) {
      texResLocation = getUniform("u_texRes");
    }
    GLES20.glUniform1f(texResLocation, texRes);
  }

  /**
   * Set the vertical tile count of the LUT texture.
   *
   * @param vTileCount vertical tile count of the LUT texture.
   */
  public void setVTileCount(float vTileCount) {
    if (vTileCountLocation == -1) {
      vTileCountLocation = getUniform("u_vTileCount");
    }
    GLES20.glUniform1f(vTileCountLocation, vTileCount);
  }

  @Override
  public void resetLocations() {
    intensityLocation = -1;
    texResLocation = -1;
    hTileCountLocation = -1;
    vTileCountLocation = -1;
    lutTextureLocation = -1;
    imageLocation = -1;
  }
}
