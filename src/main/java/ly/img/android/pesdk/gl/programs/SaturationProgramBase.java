/*
 * Declares no members, so it behaves exactly like RadialBlurProgramBase.
 */
package ly.img.android.pesdk.gl.programs;

public class SaturationProgramBase extends RadialBlurProgramBase {



}
