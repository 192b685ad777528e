package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.filter.FilterShaderIds;

/**
 * A simple program to apply the hatch image effect.
 */
/* package */ abstract class HatchProgramBase extends GlProgram {

  private int heightLocation = -1;
  private int deltaLocation = -1;
  private int widthLocation = -1;
  private int imageLocation = -1;

  public HatchProgramBase() {
    super(
        new GlVertexShader(FilterShaderIds.vertex_shader_default),
        new GlFragmentShader(FilterShaderIds.fragment_shader_hatch)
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
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  /**
   * Set the delta value.
   *
   * @param delta the delta used to compute the hatching
   */
  public void setDelta(float delta) {
    if (deltaLocation == -1) {
      // These uniforms are named delta, height and width with no u_ prefix, so the shader names
      // must match exactly.
      deltaLocation = getUniform("delta");
    }
    GLES20.glUniform1f(deltaLocation, delta);
  }

  /**
   * Set the height.
   *
   * @param height height of the viewport
   */
  public void setHeight(float height) {
    if (heightLocation == -1) {
      heightLocation = getUniform("height");
    }
    // glUniform1f writes to the program currently in use, so set values only while this program is
    // active.
    GLES20.glUniform1f(heightLocation, height);
  }

  /**
   * Set the width.
   *
   * @param width width of the viewport
   */
  public void setWidth(float width) {
    if (widthLocation == -1) {
      widthLocation = getUniform("width");
    }
    GLES20.glUniform1f(widthLocation, width);
  }

  @Override
  public void resetLocations() {
    heightLocation = -1;
    deltaLocation = -1;
    widthLocation = -1;
    imageLocation = -1;
  }
}
