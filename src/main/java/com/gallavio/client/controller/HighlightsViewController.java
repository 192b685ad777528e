/*
 * Drives the highlights list: it sets up the shared labels controller for the gallery source,
 * supplies localized empty-view texts, and turns share, get-link and save actions on a highlight
 * into calls on a fresh HighlightActionsController. Saving takes two steps: handleSaveAction
 * stores the highlight in selectedHighlight and opens the label picker, and one of the three
 * picker result callbacks later uses that highlight and clears it. The static removal helpers hide
 * a highlight locally first and leave the final removal to a snackbar callback.
 */
package com.gallavio.client.controller;

import android.content.Context;

import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.Widget;
import com.gallavio.client.ui.view.LabelsView;
import com.gallavio.client.ui.view.PicOfTheDayView;

import java.util.HashMap;
import java.util.Map;

public class HighlightsViewController extends LabelsViewController {

    /**
     * Set only by handleSaveAction and reset to null by each label picker result callback, so a
     * result that arrives without an earlier save passes null on.
     */
    private Label selectedHighlight;

    public HighlightsViewController(LabelsView labelsView, Screen screen, IMontagePlayer highlightsPlayer) {

        // The source plugin and the Controller are taken from Controller.getInstance() once, at
        // construction, and stay fixed for this controller's life.
        super(
                labelsView,
                Controller.getInstance().getRefreshablePluginManager().getSourcePlugin(RefreshablePluginManager.GALLERY_ID),
                Controller.getInstance(),
                screen,
                new String[]{Labels.Origin.FLASHBACK.toString(), Labels.Origin.EVENT.toString()},
                "created",
                false,
                highlightsPlayer
        );
    }

    @Override
    public String getEmptyViewTitle() {
        return Controller.getInstance().getLocalization().getLanguage("highlights_empty_view_title");
    }

    @Override
    public String getEmptyViewText() {
        return Controller.getInstance().getLocalization().getLanguage("highlights_empty_view_text");
    }

    @Override
    public String getEmptyViewStepsText() {
        return "";
    }

    @Override
    public boolean isLoading() {
        // Always false, so callers of the overridden isLoading never see this view as loading,
        // whatever the base state is.
        return false;
    }

    /**
     * Adjusts the base loading state for a PicOfTheDayView. It reports loading when the base is
     * idle, no labels were counted and the picture is still loading but hidden. It reports not
     * loading when the base is loading but the picture is already visible.
     */
    private boolean isViewReallyLoading() {
        boolean realVisibility = super.isLoading();
        if (!(labelsView instanceof PicOfTheDayView)) {
            return realVisibility;
        }

        PicOfTheDayView picOfTheDayView = (PicOfTheDayView) labelsView;

        boolean picOfTheDayLoading = picOfTheDayView.isPicOfTheDayLoading();
        boolean picOfTheDayVisible = picOfTheDayView.isPicOfTheDayVisible();

        if (realVisibility == false && lastLabelsCount == 0 && picOfTheDayLoading && picOfTheDayView.isPicOfTheDayVisible() == false) {
            // the list is empty, the pic of the day is loading and is not yet visible
            return true;
        }

        if (realVisibility == true && picOfTheDayVisible) {
            // the pic of the day is visible
            return false;
        }
        
        // Example: base true with the picture hidden returns true; base false with lastLabelsCount
        // 3 returns false.
        return realVisibility;
    }
    
    /**
     * Removes the highlight
     * @param highlight the label to remove
     * @param deleteNow passed on to LabelActionsHandler.removeLabel
     */
    public static void removeLabel(Label highlight, boolean deleteNow) {
        LabelActionsHandler.removeLabel(highlight, null, deleteNow);
    }

    public void handleShareAction(Label shareHighlight, Context context) {
        HighlightActionsController highlightActionsController = new HighlightActionsController();
        highlightActionsController.handleShareLinkHighlight(shareHighlight, context);
    }

    public void handleGetLinkAction(Label getLinkHighlight) {
        HighlightActionsController highlightActionsController = new HighlightActionsController();
        // Unlike share, no Context is passed; the UI screen behind the inherited screen field is
        // handed over instead.
        highlightActionsController.handleGetLinkHighlight(getLinkHighlight, screen.getUiScreen());
    }

    public void handleSaveAction(Label saveHighlight) {
        selectedHighlight = saveHighlight;
        // The picker's answer comes back later through the onLabelPickerResult callbacks, which
        // read selectedHighlight.
        showLabelPickerForHighlight(selectedHighlight);
    }

    private void showLabelPickerForHighlight(Label saveHighlight) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("REFRESHABLE_PLUGIN_ID_PARAM", RefreshablePluginManager.GALLERY_ID);

        // Pre-fills the picker with the highlight's name as the suggested album name.
        params.put("PARAM_DEFAULT_ALBUM_NAME", saveHighlight.getName());
        // The request code lets the result be routed back. labelsView must be a Widget, or the
        // cast throws ClassCastException.
        Controller.getInstance().getDisplayManager().showScreenForResult(
                Controller.ScreenID.LABEL_PICKER_SCREEN_ID, params, AddToLabelHandler.PICK_LABEL_REQUEST_CODE, (Widget) labelsView
        );
    }

    public void onLabelPickerResultSelected(Label savedHighlightLabel) {
        HighlightActionsController highlightActionsController = new HighlightActionsController();
        highlightActionsController.handleAddHighlightToLabel(selectedHighlight, savedHighlightLabel);
        // Cleared after use so that a later picker result does not reuse this highlight.
        selectedHighlight = null;
    }

    public void onLabelPickerResultCreated(String newLabelName) {
        HighlightActionsController highlightActionsController = new HighlightActionsController();
        highlightActionsController.handleSaveHighlight(selectedHighlight, newLabelName);
        selectedHighlight = null;
    }

    public void onLabelPickerResultCanceled() {
        selectedHighlight = null;
    }

    public static void removeLabelWithUndoOption(final Label highlight, Screen screen) {
        // Marking the highlight locally before the snackbar appears hides it at once, while the
        // snackbar still offers a way back.
        LabelActionsHandler.locallyMarkLabelAsDeleted(highlight);

        // The first callback clears the local deleted mark; the second goes on to removeLabel with
        // deleteNow false.
        Controller.getInstance().getDisplayManager().showSnackBar(screen,
                Controller.getInstance().getLocalization().getLanguage("highlights_discarded"),
                Controller.getInstance().getLocalization().getLanguage("highlights_undo_action"),
                () -> LabelActionsHandler.locallyMarkLabelAsDeleted(highlight, false),
                () -> removeLabel(highlight, false)
        );
    }
}
