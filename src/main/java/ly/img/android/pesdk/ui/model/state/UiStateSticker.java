/*
 * Keeps the selected sticker category index, starting at 0.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

public class UiStateSticker extends ImglyState
{
    private  int selectedCategory = 0;



    public void setSelectedCategory(int index)
    {
        // Stores the index before dispatching, so listeners read the new value. No range check is
        // done.
        selectedCategory = index;
        dispatchEvent("UiStateSticker.SELECTED_CATEGORY_CHANGED");
    }

    public int getSelectedCategory()
    {
        return selectedCategory;
    }


}
