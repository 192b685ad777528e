/*
 * Builds the action menu of one label row and carries out its items. inflateLabelRowMenu inflates
 * a fresh MenuBuilder from the highlight or the album menu resource, depending on whether the
 * controller is a HighlightsViewController. It marks the first items as icons and the rest as
 * overflow, routes selections to handleMenuItem and returns an ActionMenuPresenter attached to
 * that menu. handleMenuItem dispatches by item id, either to the highlights controller or to a new
 * LabelActionsHandler.
 */
package com.gallavio.android.activities.view;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PublicActionMenuPresenter;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.HighlightsViewController;
import com.gallavio.client.controller.LabelActionsHandler;
import com.gallavio.client.controller.LabelsViewController;
import com.gallavio.client.source.Label;
import com.gallavio.client.ui.Screen;

/**
 * The menu of a label row: a highlight's (share, get link, save as album, discard) or an album's
 * (play montage, rename, share, get link, delete); its items run the matching label actions.
 */
public class LabelsMenuProvider {

    private final Context context;
    private final Label label;
    private final LabelsViewController labelsViewController;
    /**
     * Only when true is rename carried out; otherwise selecting rename matches no branch and is
     * reported as unhandled.
     */
    private final boolean isDefault;

    public LabelsMenuProvider(Context context, Label label, LabelsViewController labelsViewController, boolean isDefault) {
        this.context = context;
        this.label = label;
        this.labelsViewController = labelsViewController;
        this.isDefault = isDefault;
    }

    /**
     * The presenter of the row's menu, for the label type; the first shownIcons items show as
     * icons, the others in the overflow.
     */
    public PublicActionMenuPresenter inflateLabelRowMenu(String labelType, int shownIcons) {
        // A new menu on each call, so each row gets its own presenter.
        MenuBuilder menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(labelsViewController instanceof HighlightsViewController
                ? R.menu.menu_highlight_row : R.menu.menu_label_row, menu);
        // For example, with shownIcons 2 and five items, the first two in resource order always
        // show as icons and the other three go to the overflow.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(i < shownIcons ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
                // Returning true marks the item as handled; false leaves it unhandled.
                return handleMenuItem(item.getItemId());
            }

            @Override
            public void onMenuModeChange(MenuBuilder menuBuilder) {
            }
        });
        PublicActionMenuPresenter presenter = new PublicActionMenuPresenter(context);
        // Keeps room for the overflow button among the icons.
        presenter.setReserveOverflow(true);
        menu.addMenuPresenter(presenter, context);
        return presenter;
    }

    /**
     * Uses the same controller type test as the menu inflation, so each branch sees only the ids
     * of its own menu resource.
     */
    private boolean handleMenuItem(int itemId) {
        Screen screen = labelsViewController.getScreen();
        if (labelsViewController instanceof HighlightsViewController) {
            HighlightsViewController highlights = (HighlightsViewController) labelsViewController;
            if (itemId == R.id.menu_label_share) {
                highlights.handleShareAction(label, context);
            } else if (itemId == R.id.menu_label_get_link) {
                highlights.handleGetLinkAction(label);
            } else if (itemId == R.id.menu_label_save) {
                highlights.handleSaveAction(label);
            } else if (itemId == R.id.menu_label_delete) {
                // Removal goes through the static helper, which takes the screen so it can offer
                // undo.
                HighlightsViewController.removeLabelWithUndoOption(label, screen);
            } else {
                // Ids of the highlight menu without an action here are unhandled.
                return false;
            }
            return true;
        }
        // A new handler for each selection, built from the controller's source plugin and screen.
        LabelActionsHandler actions = new LabelActionsHandler(Controller.getInstance(),
                labelsViewController.getSourcePlugin(), screen);
        if (itemId == R.id.menu_label_play_montage) {
            // Passes true to the controller's label click.
            labelsViewController.onLabelClick(label, true);
        } else if (itemId == R.id.menu_label_rename && isDefault) {
            // Asks for the new name on the UI screen and renames through the source plugin.
            LabelActionsHandler.promptLabelNewNameAndRename(screen.getUiScreen(), label, labelsViewController.getSourcePlugin());
        } else if (itemId == R.id.menu_label_share) {
            actions.shareLink(label);
        } else if (itemId == R.id.menu_label_get_link) {
            actions.getLink(label);
        } else if (itemId == R.id.menu_label_delete) {
            actions.askConfirmationAndRemoveLabel(label, null);
        } else {
            return false;
        }
        return true;
    }
}
