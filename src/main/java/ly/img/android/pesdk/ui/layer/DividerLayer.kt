/*
 * Adds two short lines to the corner frame, turned upright and centred on the left and right
 * sides, both using the pointer id lineColor.
 */
package ly.img.android.pesdk.ui.layer

class DividerLayer : CornerFrameLayer() {
    private val lines: MutableList<LineUIElement> = ArrayList(2)

    override fun updateBounds(contentWidth: Float, contentHeight: Float) {
        super.updateBounds(contentWidth, contentHeight)

        lines[0].apply {
            x = lineThickness / 2f
            // Centres the line vertically: with a height of 300 and a length of 56 px, y is 122.
            y = contentHeight / 2f - this.contentWidth / 2f
        }

        lines[1].apply {
            x = contentWidth + lineThickness / 2f
            y = contentHeight / 2f - this.contentWidth / 2f
        }
    }

    init {
        for (i in 0..1) {
            lines.add(
                LineUIElement(
                    EdgeUIElement.edgeColor,
                    lineThickness * 2f
                ).apply {
                    contentWidth = Companion.lineLengthInDp * this@DividerLayer.density
                    setTouchEnabled(true)
                    setVisible(true)
                    rotation = 90f
                    this@DividerLayer.scaleFactors.apply { this[0] = .5f; this[1] = .5f }
                }
            )
        }
        addAllTo(lines, children)

        // Grows extraHeight by the line length in pixels. lineLengthInDp is only read during
        // construction, so changing it later leaves existing dividers unchanged.
        extraHeight += lineLengthInDp * density
        lines[0].pointerId = lineColor
        lines[1].pointerId = lineColor
    }

    companion object {
        var lineLengthInDp = 28f
        val lineColor = LayerGroup.generateId()
    }
}
