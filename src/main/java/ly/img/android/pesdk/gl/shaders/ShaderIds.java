/*
 * Gathers the shader ids as public static int fields of a final class, so other code names vertex
 * and fragment shaders instead of repeating the bare numbers.
 */
package ly.img.android.pesdk.gl.shaders;

/**
 * Raw resource ids of the shader sources.
 */
public final class ShaderIds {
  public static final int vertex_shader_default = 2131886148;
  public static final int vertex_shader_fragcoord = 2131886149;

  public static final int fragment_shader_prepare_png_data = 2131886097;
  public static final int fragment_shader_default = 2131886088;
  public static final int fragment_shader_tile = 2131886103;
  public static final int fragment_shader_debug = 2131886087;
  public static final int fragment_shader_crop_mask = 2131886086;
  public static final int fragment_shader_layer = 2131886094;

  public static final int vertex_shader_particle = 2131886152;

  public static final int vertex_shader_tile = 2131886153;
  public static final int fragment_shader_jpeg = 2131886093;

  public static final int fragment_shader_shift_order_and_convert_to_yuv = 2131886101;

  /**
   * These two are blank finals set in the static block, so unlike the fields above they are not
   * compile-time constants: callers read them at run time and cannot use them as switch case
   * labels.
   */
  public static final int fragment_shader_sticker;
  public static final int vertex_shader_layer;

  static {
    fragment_shader_sticker = 2131886102;
    vertex_shader_layer = 2131886150;
  }
}
