/*
 * Declares no members, so it behaves exactly like HatchProgramBase.
 */
package ly.img.android.pesdk.gl.programs;

public class ContrastProgramBase extends HatchProgramBase {


}
