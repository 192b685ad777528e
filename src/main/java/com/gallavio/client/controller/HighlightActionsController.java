package com.gallavio.client.controller;

import android.app.Activity;
import android.content.Context;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.Screen;
import com.gallavio.storage.Tuple;
import com.gallavio.util.bus.BusService;

import java.util.List;
import java.util.Vector;

/**
 * The actions of a highlight card: share its link, get its link, and save its items into an
 * album, existing or new (then a HighlightSavedMessage tells of the album).
 */
public class HighlightActionsController {

    private final Controller controller = Controller.getInstance();
    private final RefreshablePlugin galleryPlugin = controller.getRefreshablePluginManager().getRefreshablePlugin(2048);

    public void handleShareLinkHighlight(Label highlight, Context context) {
        new LabelActionsHandler(controller, galleryPlugin, (Screen) context).shareLink(highlight);
    }

    public void handleGetLinkHighlight(Label highlight, Activity activity) {
        new LabelActionsHandler(controller, galleryPlugin, (Screen) activity).getLink(highlight);
    }

    public void handleAddHighlightToLabel(Label highlight, Label album) {
        new AddToLabelHandler(galleryPlugin, controller).AddToLabelWithoutPicker(getItemIds(highlight), album, false, null);
        BusService.sendMessage(new HighlightSavedMessage(album));
    }

    public void handleSaveHighlight(Label highlight, String albumName) {
        new AddToLabelHandler(galleryPlugin, controller).createNewLabelWithItems(getItemIds(highlight), albumName, false, null);
        BusService.sendMessage(new HighlightSavedMessage(findAlbum(albumName)));
    }

    /** The local ids of the highlight's items that the gallery holds. */
    private Vector<Long> getItemIds(Label highlight) {
        Vector<Long> itemIds = new Vector<>();
        Labels labels = controller.getLabels();
        for (String guid : labels.getLabelItemGuids(highlight.getId())) {
            Tuple item = MediaMetadataUtils.getItemFromGuid(guid, galleryPlugin.getMetadataTable());
            if (item != null) {
                itemIds.add(((Number) item.getKey()).longValue());
            }
        }
        return itemIds;
    }

    /** The newest album of that name, or a not yet stored one. */
    private Label findAlbum(String albumName) {
        List<Label> albums = controller.getLabels().getLabelsByName(albumName);
        return albums.isEmpty() ? new Label(-1, albumName) : albums.get(albums.size() - 1);
    }
}
