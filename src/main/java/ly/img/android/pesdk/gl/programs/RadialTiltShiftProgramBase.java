package ly.img.android.pesdk.gl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

/**
 * Radial tilt shift blur shader program.
 */

abstract class RadialTiltShiftProgramBase extends GlProgram {
  /**
   * Each cached uniform location starts at -1, meaning not looked up yet, and is fetched by name
   * on first use.
   */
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
   * Blur radius is zero within u_size of u_startPosition and rises smoothly to u_blurRadius across
   * u_gradientSize. The blur itself still runs along the single direction u_delta.
   */
  public RadialTiltShiftProgramBase() {
    super(
        new ly.img.android.opengl.canvas.GlVertexShader(ly.img.android.pesdk.backend.focus.FocusShaderIds.vertex_shader_offset),
        new ly.img.android.opengl.canvas.GlFragmentShader("" +
            "precision highp float;\n" +
            "\n" +
            "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
            "uniform #ABSOLUTE float u_blurRadius;\n" +
            "uniform #RELATIVE float u_gradientSize;\n" +
            "uniform #RELATIVE float u_size;\n" +
            "\n" +
            "uniform #RELATIVE vec2 u_startPosition;\n" +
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
            "    vec2 diff = v_texCoord - u_startPosition;\n" +
            "    diff.y /= aspect;\n" +
            "\n" +
            "    // Acually the same as distance(), but distance() is broken on some divices, with no highp prescison.\n" +
            "    float pointDistance = sqrt(diff.x * diff.x + diff.y * diff.y);\n" +
            "\n" +
            "    float gradientSize = u_gradientSize / aspect;\n" +
            "    float size = u_size / aspect;\n" +
            "    float radius = u_blurRadius * smoothstep(\n" +
            "        0.0,\n" +
            "        1.0,\n" +
            "        (abs(pointDistance) - size) / gradientSize\n" +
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
   * Sets the tilt shift start position in relative coordinates
   *
   * @param x the relative x position
   * @param y the relative y position
   */
  public void setRelativeStartPosition(float x, float y) {
    // Goes through toRelativePosition, matching the #RELATIVE marker on u_startPosition.
    setStartPosition(toRelativePosition(x, y));
  }

  /**
   * Sets the tilt shift start position
   *
   * @param value the new Position to set
   */
  public void setStartPosition(float[] value) {
    // glUniform writes to the program currently in use, so this program must be active.
    if (startPositionLocation == -1)
      startPositionLocation = getUniform("u_startPosition");
    // value must hold at least two floats.
    GLES20.glUniform2fv(startPositionLocation, 1, value, 0);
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
    // toRelativeSize matches the #RELATIVE marker on u_gradientSize and u_size.
    setGradientSize(toRelativeSize(value));
  }


  /**
   * Sets the delta direction for blurring in pixels
   *
   * @param x delta x
   * @param y delta y
   */
  public void setDelta(float x, float y) {
    if (deltaLocation == -1)
      deltaLocation = getUniform("u_delta");
    // This is a direction in pixels; the shader scales it by the radius and divides by u_texSize.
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
    // u_blurRadius is #ABSOLUTE, hence toAbsoluteSize.
    setBlurRadius(toAbsoluteSize(value));
  }


  /**
   * Sets source texture width and height in pixels
   *
   * @param x the source texture width
   * @param y the source texture height
   */
  public void setTexSize(float x, float y) {
    // Must be non-zero; the shader divides by it and also derives the aspect ratio from it.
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
    // Uniform names are u_image with a "tex" or "lodRect" prefix, from the virtualMipMap2D
    // declaration.
    if (imageLocation == -1)
      imageLocation = getUniform("texu_image");
    if (lodRectLocation == -1)
      lodRectLocation = getUniform("lodRectu_image");
    image.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    image.prepareLodRects();
    int[] lodRect = image.getLodRects();
    // One ivec4 per rect, so the array holds four ints per rect, uploaded after prepareLodRects.
    GLES20.glUniform4iv(lodRectLocation, image.getLodRectCount(), lodRect, 0);
  }

  /**
   * Forgets the cached uniform locations, so they are looked up again on next use.
   */
  @Override
  public void resetLocations() {
    // Every location must be cleared so it is fetched again after a reset.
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

  public void setOffset(float x, float y, float z, float w) {
    if (offsetLocation == -1)
      offsetLocation = getUniform("offset");
    GLES20.glUniform4f(offsetLocation, x, y, z, w);
  }

}
