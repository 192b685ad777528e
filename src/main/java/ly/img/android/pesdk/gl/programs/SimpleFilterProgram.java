/*
 * A public, concrete program that adds nothing, taking all behaviour from RectColorCutProgramBase.
 */
package ly.img.android.pesdk.gl.programs;

public class SimpleFilterProgram extends RectColorCutProgramBase {
}
