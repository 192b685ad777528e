/*
 * Holds the text design tool's current text and color. On first read each falls back to a default
 * from the UiConfigTextDesign bound in onBind; for the text, that default is the config's default
 * layout id.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateTextDesign extends ImglyState
{
    private UiConfigTextDesign config = null;
    private String text = null;


    @Override
    protected void onBind(StateHandler stateModel)
    {
        config = stateModel.getSettingsModel(UiConfigTextDesign.class);
    }

    private Integer color = null;


    public UiStateTextDesign setText(String setText)
    {
        text = setText;
        return this;
    }

    public String getText()
    {
        if(text == null)
            text = config.getDefaultLayoutId();
        return text;
    }


    public int getColor()
    {
        // Like getText, this needs onBind to have run first. setColor(null) makes the next read
        // fetch the default again.
        if(color == null)
            color = config.getDefaultTextColor();

        return color;
    }

    public UiStateTextDesign setColor(Integer setColor)
    {
        color = setColor;
        return this;
    }

}
