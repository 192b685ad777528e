package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;
import ly.img.android.pesdk.backend.focus.FocusShaderIds;

/**
 * A program to apply a radial blur effect with a virtual mipmap texture.
 *
 * <ul>
 * <li>{@link #setDelta(float, float)} - the vector used to determine the direction of the blur.</li>
 * <li>{@link #setBlurRadius(float)} - the blur radius.</li>
 * <li>{@link #setTexSize(float, float)} - the size of the texture.</li>
 * <li>{@link #setEndPosition(float[])} - the end position of the blur gradient.</li>
 * <li>{@link #setEndPositionRelative(float, float)} - same as {@link #setEndPosition(float[])} but with relative values.</li>
 * <li>{@link #setStartPosition(float[])} - the start position of the blur gradient.</li>
 * <li>{@link #setStartPositionRelative(float, float)} - same as {@link #setStartPosition(float[])} but with relative values.</li>
 * <li>{@link #setOffset(float, float, float, float)} - sets the "offset" uniform.</li>
 * <li>{@link #setBlurRadiusRelative(float)} - the blur radius as relative value.</li>
 * </ul>
 */
/* package */ abstract class RadialBlurProgramBase extends GlProgram {

  private int endPositionLocation = -1;
  private int texSizeLocation = -1;
  private int deltaLocation = -1;
  private int textureLocation = -1;
  private int lodRectLocation = -1;
  private int blurRadiusLocation = -1;
  private int mStartPositionLocation = -1;
  private int offsetLocation = -1;

  public RadialBlurProgramBase() {
    // The radius varies along the line from start to end. The y parts are divided by the aspect
    // ratio w/h so the projection is measured in even units. The projection is dot(p, v) / dot(v,
    // v), clamped to 0 to 1 and eased by smoothstep. A point halfway along gets 0.5 of
    // u_blurRadius. Points before the start get 0, which collapses all 11 samples to one point.
    // Sampling and weights match the plain blur program: 11 samples, weights summing to 5, and a
    // level of detail of log2(radius / 5) floored at 0.
    super(
        new GlVertexShader(FocusShaderIds.vertex_shader_offset),
        new GlFragmentShader(
            "" +
                "precision highp float;\n" +
                "\n" +
                "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
                "uniform #ABSOLUTE float u_blurRadius;\n" +
                "\n" +
                "uniform #RELATIVE vec2 u_startPosition;\n" +
                "uniform #RELATIVE vec2 u_endPosition;\n" +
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
                "    float aspect = u_texSize.x / u_texSize.y;\n" +
                "\n" +
                "    vec2 vector = u_endPosition - u_startPosition;\n" +
                "    vector.y /= aspect;\n" +
                "\n" +
                "    vec2 vector2 = v_texCoord - u_startPosition;\n" +
                "    vector2.y /= aspect;\n" +
                "\n" +
                "    float radius = smoothstep(0.0, 1.0, abs(clamp(dot(vector2, vector) / dot(vector, vector), 0.0, 1.0))) * u_blurRadius;\n" +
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
                ""
        )
    );
  }

  /**
   * Set the end position of the blur gradient.
   *
   * @param endPosition the x / y end position
   */
  public void setEndPosition(float[] endPosition) {
    if (endPositionLocation == -1) {
      endPositionLocation = getUniform("u_endPosition");
    }
    // glUniform2fv reads the first two floats from index 0, so the array needs at least two
    // elements. The shader marks the position RELATIVE.
    GLES20.glUniform2fv(endPositionLocation, 1, endPosition, 0);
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
   * Same as {@link #setEndPosition(float[])} but with relative values.
   */
  public void setEndPositionRelative(float x, float y) {
    // The relative pair is converted first and then uploaded through setEndPosition, so the cached
    // location is shared.
    setEndPosition(convertRelativePosition(x, y));
  }

  /**
   * Set the size of the texture.
   *
   * @param width  the width of the texture
   * @param height the height of the texture
   */
  public void setTexSize(float width, float height) {
    if (texSizeLocation == -1) {
      texSizeLocation = getUniform("u_texSize");
    }
    // Both values are in pixels. The shader divides by them for the sample step and uses x/y as
    // the aspect ratio.
    GLES20.glUniform2f(texSizeLocation, width, height);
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
   * Set the blur radius.
   *
   * @param blurRadius the blur radius
   */
  public void setBlurRadius(float blurRadius) {
    if (blurRadiusLocation == -1) {
      blurRadiusLocation = getUniform("u_blurRadius");
    }
    GLES20.glUniform1f(blurRadiusLocation, blurRadius);
  }

  /**
   * Binds a image to the texture unit 0 {@link GLES20#GL_TEXTURE0} to the program
   * uniform variable "texu_image" and binds the lod ranges to "lodRectu_image".
   *
   * @param texture the virtual mipMap texture to be filtered {@link GlVirtualMipMapTexture}
   */
  public void bindVirtualMipMapTexture(GlVirtualMipMapTexture texture) {
    // These names are built from the virtualMipMap2D declaration of u_image by prefixing "tex" and
    // "lodRect". Renaming u_image means changing both strings.
    if (textureLocation == -1) {
      textureLocation = getUniform("texu_image");
    }
    if (lodRectLocation == -1) {
      lodRectLocation = getUniform("lodRectu_image");
    }

    // The LOD rects are refreshed after binding and before reading. The count given to
    // glUniform4iv is in ivec4 elements.
    texture.bindTexture(textureLocation, GLES20.GL_TEXTURE0);
    texture.updateLodRects();
    int[] lodRectArray = texture.getLodRects();
    GLES20.glUniform4iv(lodRectLocation, texture.getLodRectCount(), lodRectArray, 0);
  }

  /**
   * Set the start position of the blur gradient.
   *
   * @param startPosition the x / y start position
   */
  public void setStartPosition(float[] startPosition) {
    if (mStartPositionLocation == -1) {
      mStartPositionLocation = getUniform("u_startPosition");
    }
    // glUniform2fv reads the first two floats from index 0, so the array needs at least two
    // elements.
    GLES20.glUniform2fv(mStartPositionLocation, 1, startPosition, 0);
  }

  /**
   * Same as {@link #setStartPosition(float[])} but with relative values.
   */
  public void setStartPositionRelative(float x, float y) {
    // The relative pair is converted first and then uploaded through setStartPosition, so the
    // cached location is shared.
    setStartPosition(convertRelativePosition(x, y));
  }

  @Override
  public void resetLocations() {
    endPositionLocation = -1;
    texSizeLocation = -1;
    deltaLocation = -1;
    textureLocation = -1;
    lodRectLocation = -1;
    blurRadiusLocation = -1;
    mStartPositionLocation = -1;
    offsetLocation = -1;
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
