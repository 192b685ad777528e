/*
 * Adds two arrow thumbs to the corner frame, one centred above the top edge and one below the
 * bottom edge. The constructor creates both thumbs hidden and untouchable, gives them a shared
 * pointer id and grows extraHeight by the thumb size. setContentSize records the size,
 * updateBounds places the thumbs at an offset derived from it, and setThumbsVisible switches both
 * thumbs together.
 */
package ly.img.android.pesdk.ui.layer

import ly.img.android.pesdk.kotlin_extension.max

class ArrowThumbLayer(thumpDrawable: Int) : CornerFrameLayer() {
    private var thumbsVisible = false
    private var lastWidth = 0F
    private var lastHeight = 0F

    override fun setContentSize(contentWidth: Float, contentHeight: Float) {
        lastWidth = contentWidth
        lastHeight = contentHeight
        super.setContentSize(contentWidth, contentHeight)
    }

    /**
     * Visibility and touch follow the same flag, so hidden thumbs cannot be touched; the thumbs
     * are only updated when the flag actually changes.
     */
    fun setThumbsVisible(visible: Boolean) {
        if (thumbsVisible != visible) {
            thumbs.forEach {
                it.setVisible(visible)
                it.setTouchEnabled(visible)
            }
        }
        thumbsVisible = visible
    }

    private var thumbScale = .1f

    /**
     * Set the scale of the thumb offset: offset = max(max(contentWidth, contentHeight) * thumbScale, extraHeight).
     */
    fun setThumbScale(scale: Float) {
        thumbScale = scale
    }

    override fun updateBounds(contentWidth: Float, contentHeight: Float) {
        super.updateBounds(contentWidth, contentHeight)

        // Example: a last size of 400x300 and a scale of 0.1 give 40; if extraHeight is 56, the
        // larger value, 56, is used.
        val thumbOffset = max(Math.max(lastWidth, lastHeight) * thumbScale, extraHeight)

        thumbs[0].apply {
            x = contentWidth / 2f
            y = 0f - thumbOffset
        }
        thumbs[1].apply {
            x = contentWidth / 2f
            y = contentHeight + thumbOffset
            // Turned half a turn so the lower arrow faces the other way.
            rotation = 180f
        }
    }

    private val thumbs: MutableList<ArrowThumbUIElement> = ArrayList(2)

    init {
        for (i in 0..1) {
            thumbs.add(
                ArrowThumbUIElement(
                    ArrowThumbUIElement.THUMB_ALIGNMENT.CENTER,
                    thumpDrawable
                ).apply {
                    contentWidth = thumbSizeInDp * this@ArrowThumbLayer.density
                    setTouchEnabled(thumbsVisible)
                    setVisible(thumbsVisible)
                }
            )
        }
        addAllTo(thumbs, children)

        extraHeight += thumbSizeInDp * density
        thumbs[0].pointerId = thumbId
        thumbs[1].pointerId = thumbId
    }

    companion object {
        var thumbSizeInDp = 28f

        /**
         * The pointer id shared by both thumbs.
         */
        val thumbId = LayerGroup.generateId()
    }
}
