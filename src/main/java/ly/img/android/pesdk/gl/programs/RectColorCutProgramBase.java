package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlProgram;

/**
 * Program for the text design rect color cut shader; the background color location is cached
 * lazily.
 */
abstract class RectColorCutProgramBase extends GlProgram {

  private int backgroundColorLocation = -1;

  public RectColorCutProgramBase() {
    super(
        new ly.img.android.opengl.canvas.GlVertexShader(
            ly.img.android.pesdk.backend.text_design.TextDesignShaderIds.vertex_shader_layer),
        new ly.img.android.opengl.canvas.GlFragmentShader(
            ly.img.android.pesdk.backend.text_design.TextDesignShaderIds.fragment_shader_rect_color_cut)
    );
  }

  /**
   * Sets the background color for cutting the image.
   *
   * @param r color channel value from 0.0f - 1.0f
   * @param g color channel value from 0.0f - 1.0f
   * @param b color channel value from 0.0f - 1.0f
   * @param a color channel value from 0.0f - 1.0f
   */
  public void setBackgroundColor(float r, float g, float b, float a) {
    // glUniform applies to the program in use, so this program must be active.
    if (backgroundColorLocation == -1)
      backgroundColorLocation = getUniform("u_background_color");
    GLES20.glUniform4f(backgroundColorLocation, r, g, b, a);
  }

  /**
   * Forgets the cached uniform locations, so they are looked up again on next use.
   */
  @Override
  public void resetLocations() {
    // Clears the cache so the next setter fetches the location again.
    backgroundColorLocation = -1;
  }
}
