/*
 * Holds the text tool's current text, alignment, text color and stroke color. Each value stays
 * null until it is set or first read. Reading an unset value fills it from the UiConfigText that
 * onBind fetched, and the value is then kept.
 */
package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateText extends ImglyState
{
    private String text = null;
    private UiConfigText config = null;
    private Integer textColor  = null;
    private Integer strokeColor  = null;

    public Paint.Align getAlignment()
    {
        // Reads of unset values use config, which is null until onBind runs, so the state must be
        // bound before these getters are called.
        if(alignment == null)
        {
            alignment = config.getDefaultAlignment();
        }
        return alignment;
    }

    private Paint.Align alignment = null;


    @Override
    protected void onBind(StateHandler stateModel)
    {
        config = stateModel.getSettingsModel(UiConfigText.class);
    }


    public UiStateText setText(String setText)
    {
        text = setText;
        return this;
    }

    public UiStateText setAlignment(Paint.Align setAlignment)
    {
        alignment = setAlignment;
        return this;
    }

    public String getText()
    {
        if(text == null)
        {
            text = config.getDefaultText();
        }
        return text;
    }

    public UiStateText setStrokeColor(Integer setStrokeColor)
    {
        strokeColor = setStrokeColor;
        return this;
    }

    public UiStateText setTextColor(Integer setTextColor)
    {
        textColor = setTextColor;
        return this;
    }

    /**
     * Passing null to setStrokeColor or setTextColor clears the value, so the next get fetches the
     * config default again. Once fetched, a default stays even if the config's default changes
     * later.
     */
    public int getStrokeColor()
    {
        if(strokeColor == null)
            strokeColor = config.getDefaultStrokeColor();
        return strokeColor;
    }

    public int getTextColor()
    {
        if(textColor == null)
            textColor =  config.getDefaultTextColor();

        return textColor;
    }
}
