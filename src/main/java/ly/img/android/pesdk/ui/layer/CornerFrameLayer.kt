/*
 * Draws a rectangular frame made of four corner elements joined by four lines. The constructor
 * adds the corners as children, each with its own pointer id, then adds the lines. It also sets a
 * base size that fits two corners and their line offsets. updateBounds moves three corners to the
 * content rectangle's corners and leaves the top-left one where it is. It then reads each corner's
 * bounds and places a line between neighbouring corners, kept lineOffsetInDp away from each. The
 * reported width and height include padding on every side.
 */
package ly.img.android.pesdk.ui.layer

/**
 * Base class for frames with corners.
 */
open class CornerFrameLayer : LayerGroup() {
    private val topLeftEdge: TouchableLayer
    private val topRightEdge: TouchableLayer
    private val bottomLeftEdge: TouchableLayer
    private val bottomRightEdge: TouchableLayer
    private val edgeLines: MutableList<LineUIElement>

    init {
        topLeftEdge = EdgeUIElement(EdgeUIElement.Type.TOP_LEFT)
        topLeftEdge.activePointerId = Companion.topLeftId
        addTo(topLeftEdge, children)

        topRightEdge = EdgeUIElement(EdgeUIElement.Type.TOP_RIGHT)
        topRightEdge.activePointerId = Companion.topRightId
        addTo(topRightEdge, children)

        bottomLeftEdge = EdgeUIElement(EdgeUIElement.Type.BOTTOM_LEFT)
        bottomLeftEdge.activePointerId = Companion.bottomLeftId
        addTo(bottomLeftEdge, children)

        bottomRightEdge = EdgeUIElement(EdgeUIElement.Type.BOTTOM_RIGHT)
        bottomRightEdge.activePointerId = Companion.bottomRightId
        addTo(bottomRightEdge, children)

        edgeLines = ArrayList(4)
        for (i in 0..3) {
            edgeLines.add(LineUIElement(thicknessInDp = Companion.lineThicknessInDp))
        }
        addAllTo(edgeLines, children)

        // Example: 14 dp corners and 5 dp offsets give 38 dp, which is 76 px at density 2.
        baseWidth = (EdgeUIElement.edgeWidthInDp * 2 + Companion.lineOffsetInDp * 2) * density
        baseHeight = (EdgeUIElement.edgeHeightInDp * 2 + Companion.lineOffsetInDp * 2) * density

        scaleFactors[0] = .5f
        scaleFactors[1] = .5f
    }

    override fun updateBounds(contentWidth: Float, contentHeight: Float) {
        topRightEdge.x = contentWidth
        topRightEdge.y = 0f
        bottomRightEdge.x = contentWidth
        bottomRightEdge.y = contentHeight
        bottomLeftEdge.x = 0f
        bottomLeftEdge.y = contentHeight

        var temp_x: Float
        var temp_y: Float
        var temp_x1: Float
        var temp_y1: Float

        // Top line: runs from the top-left corner's right edge to the top-right corner's left edge
        // at their top y, inset at both ends. For example, with edges at 28 and 372 and a 10 px
        // offset, it runs from 38 to 362. Each pooled rect is recycled right after its values are
        // copied out.
        run {
            var edge = topLeftEdge
            var rect = edge.bounds
            temp_x = rect.right
            temp_y = rect.top
            rect.recycle()
            edge = topRightEdge
            rect = edge.bounds
            temp_x1 = rect.left
            temp_y1 = rect.top
            rect.recycle()
            edgeLines[0].placeLine(
                temp_x + Companion.lineOffsetInDp * density, temp_y,
                temp_x1 - Companion.lineOffsetInDp * density, temp_y1,
                LineUIElement.ThicknessDirection.TOP
            )
        }
        run {
            var edge = bottomLeftEdge
            var rect = edge.bounds
            temp_x = rect.right
            temp_y = rect.bottom
            rect.recycle()
            edge = bottomRightEdge
            rect = edge.bounds
            temp_x1 = rect.left
            temp_y1 = rect.bottom
            rect.recycle()
            edgeLines[1].placeLine(
                temp_x + Companion.lineOffsetInDp * density,
                temp_y,
                temp_x1 - Companion.lineOffsetInDp * density,
                temp_y1,
                LineUIElement.ThicknessDirection.TOP
            )
        }
        // The left line runs down from the top-left corner's bottom to the bottom-left corner's
        // top, so it is inset in y instead of x.
        run {
            var edge = topLeftEdge
            var rect = edge.bounds
            temp_x = rect.left
            temp_y = rect.bottom
            rect.recycle()
            edge = bottomLeftEdge
            rect = edge.bounds
            temp_x1 = rect.left
            temp_y1 = rect.top
            rect.recycle()
            edgeLines[2].placeLine(
                temp_x,
                temp_y + Companion.lineOffsetInDp * density,
                temp_x1,
                temp_y1 - Companion.lineOffsetInDp * density,
                LineUIElement.ThicknessDirection.TOP
            )
        }
        // Unlike the others, this line begins at the bottom-right corner and runs up to the
        // top-right corner, so its offset is subtracted at the start and added at the end.
        run {
            var edge = topRightEdge
            var rect = edge.bounds
            temp_x1 = rect.right
            temp_y1 = rect.bottom
            rect.recycle()
            edge = bottomRightEdge
            rect = edge.bounds
            temp_x = rect.right
            temp_y = rect.top
            rect.recycle()
            edgeLines[3].placeLine(
                temp_x,
                temp_y - Companion.lineOffsetInDp * density,
                temp_x1,
                temp_y1 + Companion.lineOffsetInDp * density,
                LineUIElement.ThicknessDirection.TOP
            )
        }
    }

    /**
     * Padding is added on both sides: 8 dp at density 2 adds 32 px in total.
     */
    override fun getHeight(): Float {
        return super.getHeight() + Companion.paddingInDp * density * 2f
    }

    override fun getWidth(): Float {
        return super.getWidth() + Companion.paddingInDp * density * 2f
    }

    companion object {
        private var paddingInDp = 8f
        private var lineOffsetInDp = 5f
        /**
         * Read by lineThickness, which returns this dp value without scaling it by density.
         */
        private var lineThicknessInDp = 2f

        /**
         * returns the value of the thickness of a line.
         */
        val lineThickness: Float
            get() = lineThicknessInDp

        /**
         * Generated once for the class, so every frame's corner of the same kind shares its
         * pointer id.
         */
        private val topLeftId = LayerGroup.generateId()
        private val topRightId = LayerGroup.generateId()
        private val bottomLeftId = LayerGroup.generateId()
        private val bottomRightId = LayerGroup.generateId()
    }
}
