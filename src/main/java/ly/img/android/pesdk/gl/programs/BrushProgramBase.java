package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.brush.BrushShaderIds;

/**
 * A simple program to apply a single brush point to the image.
 *
 * <ul>
 * <li>{@link #bindImageTexture(GlTexture)} - to bind the image texture.</li>
 * <li>{@link #setBrushSize(float)} - the brush size.</li>
 * <li>{@link #setColor(float, float, float, float)} - to adjust the brush color.</li>
 * </ul>
 */
/* package */ abstract class BrushProgramBase extends GlProgram {

  private int brushSizeLocation = -1;
  private int colorLocation = -1;
  private int imageLocation = -1;

  public BrushProgramBase() {

    // This uses the particle vertex shader rather than the default one, so the uniforms below
    // belong to the brush shader pair.
    super(
        new GlVertexShader(BrushShaderIds.vertex_shader_particle),
        new GlFragmentShader(BrushShaderIds.fragment_shader_brush)
    );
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
    // Image texture on unit 0. The brush program binds no other texture.
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }

  /**
   * Set the color of the brush.
   *
   * @param r The red value.
   * @param g The green value.
   * @param b The blue value.
   * @param a The alpha value.
   */
  public void setColor(float r, float g, float b, float a) {
    if (colorLocation == -1) {
      colorLocation = getUniform("u_color");
    }

    // A vec4 color. All four components are sent as given, with no scaling.
    GLES20.glUniform4f(colorLocation, r, g, b, a);
  }

  /**
   * The size of the brush point.
   */
  public void setBrushSize(float brushSize) {
    if (brushSizeLocation == -1) {
      brushSizeLocation = getUniform("u_brushSize");
    }
    // glUniform1f writes to the program currently in use, so set the size only while this program
    // is active.
    GLES20.glUniform1f(brushSizeLocation, brushSize);
  }

  @Override
  public void resetLocations() {
    brushSizeLocation = -1;
    colorLocation = -1;
    imageLocation = -1;
  }
}
