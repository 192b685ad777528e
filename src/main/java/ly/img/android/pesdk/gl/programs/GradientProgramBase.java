/*
 * Declares no members, so it behaves exactly like BrushProgramBase.
 */
package ly.img.android.pesdk.gl.programs;

public class GradientProgramBase extends BrushProgramBase {



}
