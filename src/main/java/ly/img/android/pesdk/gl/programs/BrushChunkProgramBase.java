package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.brush.BrushShaderIds;

/**
 * Program to draw a brush chunk texture.
 */
/* package */ abstract class BrushChunkProgramBase extends GlProgram {

  private int alphaLocation = -1;
  private int imageLocation = -1;

  public BrushChunkProgramBase() {
    // The default brush vertex shader is paired with the chunk fragment shader. Uniform names
    // below must match that source.
    super(
        new GlVertexShader(BrushShaderIds.vertex_shader_default),
        new GlFragmentShader(BrushShaderIds.fragment_shader_chunk));
  }

  /**
   * Binds a image to the texture unit 0 {@link GLES20#GL_TEXTURE0} to the program uniform variable "u_image".
   *
   * @param texture the image texture {@link GlTexture}
   */
  public void bindImageTexture(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = getUniform("u_image");
    }
    // Chunk texture on unit 0.
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  /**
   * Set the chunk alpha.
   *
   * @param alpha the alpha value.
   */

  public void setAlpha(float alpha) {
    if (alphaLocation == -1) {
      alphaLocation = getUniform("u_alpha");
    }
    // glUniform1f targets the program in use, so this program must be active when the alpha is
    // set.
    GLES20.glUniform1f(alphaLocation, alpha);
  }

  @Override
  public void resetLocations() {
    alphaLocation = -1;
    imageLocation = -1;
  }
}
