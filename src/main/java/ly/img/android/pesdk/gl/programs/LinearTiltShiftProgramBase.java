package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

/**
 * Linear tilt shift blur shader program.
 */

abstract class LinearTiltShiftProgramBase extends GlProgram {
  /**
   * Each cached uniform location starts at -1, meaning not looked up yet; every setter fetches it
   * by name on first use.
   */
  private int endPositionLocation = -1;
  private int texSizeLocation = -1;
  private int deltaLocation = -1;
  private int imageLocation = -1;
  private int lodRectLocation = -1;
  private int blurRadiusLocation = -1;
  private int sizeLocation = -1;
  private int startPositionLocation = -1;
  private int gradientSizeLocation = -1;
  private int offsetLocation = -1;


  /**
   * The shader blurs along u_delta with 11 taps (t from -5 to 5) and tent weights 1-|t/5|: 0, 0.2,
   * 0.4, 0.6, 0.8, 1, then back down, which sum to 5.
   */
  public LinearTiltShiftProgramBase() {
    super(
        new ly.img.android.opengl.canvas.GlVertexShader(ly.img.android.pesdk.backend.focus.FocusShaderIds.vertex_shader_offset),
        new ly.img.android.opengl.canvas.GlFragmentShader(
            "" +
                "precision highp float;\n" +
                "\n" +
                "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
                "uniform #ABSOLUTE float u_blurRadius;\n" +
                "uniform #RELATIVE float u_gradientSize;\n" +
                "uniform #RELATIVE float u_size;\n" +
                "\n" +
                "uniform #RELATIVE vec2 u_startPosition;\n" +
                "uniform #RELATIVE vec2 u_endPosition;\n" +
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
                "    vec2 normal = normalize(vec2(u_startPosition.y - u_endPosition.y, u_endPosition.x - u_startPosition.x));\n" +
                "\n" +
                "    float radius = u_blurRadius * smoothstep(\n" +
                "    0.0,\n" +
                "    1.0,\n" +
                "    (abs(dot(v_texCoord - u_startPosition, normal)) - u_size) / u_gradientSize\n" +
                "    );\n" +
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
                "}\n"));
  }

  /**
   * Sets the tilt shift start edge in relative coordinates
   *
   * @param x the relative x position
   * @param y the relative y position
   */
  public void setRelativeStartPosition(float x, float y) {
    // Goes through toRelativePosition, matching the #RELATIVE marker on u_startPosition in the
    // shader.
    setStartPosition(toRelativePosition(x, y));
  }


  /**
   * Sets the tilt shift start edge
   *
   * @param value the new Position to set
   */
  public void setStartPosition(float[] value) {
    // glUniform writes to the program currently in use, so this program must be active when any
    // setter is called.
    if (startPositionLocation == -1)
      startPositionLocation = getUniform("u_startPosition");
    // value must hold at least two floats, x then y.
    GLES20.glUniform2fv(startPositionLocation, 1, value, 0);
  }

  /**
   * Sets the tilt shift end edge
   *
   * @param value the new Position to set
   */
  public void setEndPosition(float[] value) {
    if (endPositionLocation == -1)
      endPositionLocation = getUniform("u_endPosition");
    GLES20.glUniform2fv(endPositionLocation, 1, value, 0);
  }

  /**
   * Sets the tilt shift end edge in relative coordinates
   *
   * @param x the new x Position to set
   * @param y the new y Position to set
   */
  public void setEndPosition(float x, float y) {
    // This overload converts through toRelativePosition before uploading, like
    // setRelativeStartPosition.
    setEndPosition(toRelativePosition(x, y));
  }

  /**
   * Sets the gradient length
   *
   * @param value the gradient length
   */
  public void setGradientSize(float value) {
    if (gradientSizeLocation == -1)
      gradientSizeLocation = getUniform("u_gradientSize");
    GLES20.glUniform1f(gradientSizeLocation, value);
  }


  /**
   * Sets the gradient length from a relative value
   *
   * @param value the gradient length
   */
  public void setRelativeGradientSize(float value) {
    // Sizes marked #RELATIVE in the shader go through toRelativeSize.
    setGradientSize(toRelativeSize(value));
  }


  /**
   * Sets the delta direction for blurring in pixels
   *
   * @param x delta x
   * @param y delta y
   */
  public void setDelta(float x, float y) {
    // The shader offsets each tap by u_delta * percent * radius / u_texSize. With delta (1,0),
    // radius 20 and width 1000, the outer taps land at ±0.02 in texture coordinates.
    if (deltaLocation == -1)
      deltaLocation = getUniform("u_delta");
    GLES20.glUniform2f(deltaLocation, x, y);
  }

  /**
   * Sets the size of the none blurring area inside the gradient
   *
   * @param value the size of the none blurring area inside the gradient
   */
  public void setSize(float value) {
    if (sizeLocation == -1)
      sizeLocation = getUniform("u_size");
    GLES20.glUniform1f(sizeLocation, value);
  }


  /**
   * Sets the size of the none blurring area inside the gradient from a relative value
   *
   * @param value the size of the none blurring area inside the gradient
   */
  public void setRelativeSize(float value) {
    setSize(toRelativeSize(value));
  }

  /**
   * Sets the pixel size of blur for not affected texels behind the gradient
   *
   * @param value the size of the maximal blur pixel size
   */
  public void setBlurRadius(float value) {
    if (blurRadiusLocation == -1)
      blurRadiusLocation = getUniform("u_blurRadius");
    GLES20.glUniform1f(blurRadiusLocation, value);
  }

  /**
   * Sets the size of blur for not affected texels behind the gradient from a relative value
   *
   * @param value the size of the maximal blur size
   */
  public void setRelativeBlurRadius(float value) {
    // u_blurRadius is marked #ABSOLUTE, so this one goes through toAbsoluteSize instead.
    setBlurRadius(toAbsoluteSize(value));
  }


  /**
   * Sets source texture width and height in pixels
   *
   * @param x the source texture width
   * @param y the source texture height
   */
  public void setTexSize(float x, float y) {
    // Must be non-zero, because the shader divides the tap offsets by it.
    if (texSizeLocation == -1)
      texSizeLocation = getUniform("u_texSize");
    GLES20.glUniform2f(texSizeLocation, x, y);
  }

  /**
   * Sets the source texture as input texture
   *
   * @param image the input texture
   */
  public void bindImage(GlVirtualMipMapTexture image) {
    // These uniform names are u_image with a "tex" or "lodRect" prefix, taken from the
    // virtualMipMap2D declaration in the shader.
    if (imageLocation == -1)
      imageLocation = getUniform("texu_image");
    if (lodRectLocation == -1)
      lodRectLocation = getUniform("lodRectu_image");
    image.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    // prepareLodRects runs before the rects and their count are read.
    image.prepareLodRects();
    int[] lodRect = image.getLodRects();
    // Each rect is one ivec4, so the array holds four ints per rect.
    GLES20.glUniform4iv(lodRectLocation, image.getLodRectCount(), lodRect, 0);
  }

  /**
   * Forgets the cached uniform locations, so they are looked up again on next use.
   */
  @Override
  public void resetLocations() {
    // Every cached location must be cleared here; a field left out would keep its old location
    // after a reset.
    endPositionLocation = -1;
    texSizeLocation = -1;
    deltaLocation = -1;
    imageLocation = -1;
    lodRectLocation = -1;
    blurRadiusLocation = -1;
    sizeLocation = -1;
    startPositionLocation = -1;
    gradientSizeLocation = -1;
    offsetLocation = -1;
  }

  /**
   * The "offset" uniform is not declared in the fragment shader above, so it has to come from the
   * vertex shader.
   */
  public void setOffset(float x, float y, float z, float w) {
    if (offsetLocation == -1)
      offsetLocation = getUniform("offset");
    GLES20.glUniform4f(offsetLocation, x, y, z, w);
  }

}
