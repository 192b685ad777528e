package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;
import ly.img.android.pesdk.backend.focus.FocusShaderIds;

/**
 * A program to apply a blur effect with a virtual mipmap texture.
 *
 * <ul>
 * <li> {@link #setBlurRadius(float)} - The blur radius.</li>
 * <li> {@link #setDelta(float, float)} - The vector used to determine the direction of the blur.</li>
 * <li> {@link #setTexSize(float, float)} - The size of the texture.</li>
 * <li> {@link #setBlurRadiusRelative(float)} - The blur radius as relative value.</li>
 * <li> {@link #setOffset(float, float, float, float)} - Sets the "offset" uniform.</li>
 * </ul>
 */
/* package */ abstract class BlurProgramBase extends GlProgram {

  private int texSizeLocation = -1;
  private int deltaLocation = -1;
  private int textureLocation = -1;
  private int lodRectLocation = -1;
  private int blurRadiusLocation = -1;
  private int offsetLocation = -1;

  public BlurProgramBase() {

    // The shader takes 11 samples for t from -5 to 5 with weight 1 - |t/5|. The weights sum to 5,
    // and the two end samples weigh 0. The level of detail is log2(radius / 5), floored at 0, so a
    // radius of 40 reads level 3. The sample step is u_delta * radius / u_texSize. With radius 40
    // and width 800, samples reach up to 0.05 along delta.
    super(
        new GlVertexShader(FocusShaderIds.vertex_shader_offset),
        new GlFragmentShader("" +
            "precision highp float;\n" +
            "\n" +
            "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
            "\n" +
            "uniform #ABSOLUTE float u_blurRadius;\n" +
            "\n" +
            "uniform vec2 u_delta;\n" +
            "uniform vec2 u_texSize;\n" +
            "\n" +
            "varying vec2 v_texCoord;\n" +
            "\n" +
            "const float blurSteps = 5.0;\n" +
            "const float EPSILON = 0.000001;\n" +
            "\n" +
            "void main() {\n" +
            "    vec4 color = vec4(0.0);\n" +
            "    float total = 0.0;\n" +
            "\n" +
            "    float radius = u_blurRadius;\n" +
            "\n" +
            "    float percent;\n" +
            "    float weight;\n" +
            "    vec4 samplePix;\n" +
            "\n" +
            "    float lod = max(log2(radius / blurSteps), 0.0);\n" +
            "    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
            "        percent = t / blurSteps;\n" +
            "\n" +
            "        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n" +
            "\n" +
            "        weight = (1.0 - abs(percent));\n" +
            "        color += samplePix * weight;\n" +
            "        total += weight;\n" +
            "    }\n" +
            "\n" +
            "    color /= max(total, EPSILON);\n" +
            "\n" +
            "    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
            "}\n" +
            "")
    );
  }

  /**
   * Binds a image to the texture unit 0 {@link GLES20#GL_TEXTURE0} to the program
   * uniform variable "texu_image" and binds the lod ranges to "lodRectu_image".
   *
   * @param texture the virtual mipMap texture to be filtered {@link GlVirtualMipMapTexture}
   */
  public void bindVirtualMipMapTexture(GlVirtualMipMapTexture texture) {
    // These names are built from the virtualMipMap2D declaration of u_image by prefixing "tex" and
    // "lodRect". Renaming u_image in the shader means changing both strings here.
    if (textureLocation == -1) {
      textureLocation = getUniform("texu_image");
    }
    if (lodRectLocation == -1) {
      lodRectLocation = getUniform("lodRectu_image");
    }

    // The texture goes on unit 0. The LOD rects are refreshed before they are read, so the uniform
    // gets the current ranges.
    texture.bindTexture(textureLocation, GLES20.GL_TEXTURE0);
    texture.updateLodRects();
    int[] lodRectArray = texture.getLodRects();
    // The count is in ivec4 elements, so the array must hold at least 4 ints per rect.
    GLES20.glUniform4iv(lodRectLocation, texture.getLodRectCount(), lodRectArray, 0);
  }

  /**
   * Set the vector used to determine the direction of the blur.
   *
   * @param deltaX the x axis value of the function
   * @param deltaY the y axis value of the function
   */
  public void setDelta(float deltaX, float deltaY) {
    if (deltaLocation == -1) {
      deltaLocation = getUniform("u_delta");
    }
    GLES20.glUniform2f(deltaLocation, deltaX, deltaY);
  }

  /**
   * The size of the texture.
   *
   * @param width  the width of the texture
   * @param height the height of the texture
   */
  public void setTexSize(float width, float height) {
    if (texSizeLocation == -1) {
      texSizeLocation = getUniform("u_texSize");
    }
    // Both values are in pixels. The shader divides by them to turn the pixel radius into texture
    // coordinates.
    GLES20.glUniform2f(texSizeLocation, width, height);
  }

  /**
   * The blur radius.
   *
   * @param blurRadius the blur radius
   */
  public void setBlurRadius(float blurRadius) {
    if (blurRadiusLocation == -1) {
      blurRadiusLocation = getUniform("u_blurRadius");
    }
    GLES20.glUniform1f(blurRadiusLocation, blurRadius);
  }

  @Override
  public void resetLocations() {
    texSizeLocation = -1;
    deltaLocation = -1;
    textureLocation = -1;
    lodRectLocation = -1;
    blurRadiusLocation = -1;
    offsetLocation = -1;
  }

  /**
   * Set the blur radius as relative value.
   *
   * @param blurRadius the relative blur radius
   */
  public void setBlurRadiusRelative(float blurRadius) {
    // The relative value is converted to an absolute size before upload, because u_blurRadius is
    // marked ABSOLUTE in the shader.
    setBlurRadius(convertRelativeSize(blurRadius));
  }

  /**
   * Set the "offset" uniform.
   *
   * @param widthMin  the minimum width position
   * @param widthMax  the maximum width position
   * @param heightMin the minimum height position
   * @param heightMax the maximum height position
   */
  public void setOffset(float widthMin, float widthMax, float heightMin, float heightMax) {
    if (offsetLocation == -1) {
      // This uniform is named plain "offset" with no u_ prefix, so the shader-side name must match
      // exactly.
      offsetLocation = getUniform("offset");
    }
    GLES20.glUniform4f(offsetLocation, widthMin, widthMax, heightMin, heightMax);
  }
}
