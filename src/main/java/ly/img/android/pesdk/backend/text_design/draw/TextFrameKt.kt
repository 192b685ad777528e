package ly.img.android.pesdk.backend.text_design.draw

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.type.DrawableFont

/**
 * Draws the given text in a given frame
 */
fun Canvas.drawTextAccurateInFrame(
    text: String,
    paint: Paint,
    frame: MultiRect,
    offsetOrigin: Boolean
) {
    save()
    val fontDescription = DrawableFont(paint.typeface)
    val boundingBox = fontDescription.measureTextBounds(
        text = text,
        size = 1000F,
        textAlignment = paint.textAlign
    )

    // Frame width over text width measured at size 1000, e.g. frame 200 over measured 800 gives
    // 0.25; translating before scaling keeps the frame offset unscaled.
    val scale = frame.width / boundingBox.width
    translate(frame.left, frame.top)
    scale(scale, scale)
    //Offset the origin by the left and top insets from within the word.
    if (offsetOrigin) {
        // Runs after scale, so the bounds measured at size 1000 are shifted in scaled units.
        translate(-boundingBox.left, -boundingBox.top)
    }

    val originalTextSize = paint.textSize
    paint.textSize = 1000F
    drawText(text, 0F, 0F, paint)
    paint.textSize = originalTextSize
    restore()
}
