package com.gallavio.dal;

import com.gallavio.client.controller.Controller;
import com.gallavio.label.model.Cover;
import com.gallavio.preferences.Store;

/**
 * The covers of the labels, by local label id, kept in the store.
 */
public class CoverRepository {

    static final String COVER_KEY_PREFIX = "label_cover_";

    private static CoverRepository instance;

    private final Store store;

    public static synchronized CoverRepository getInstance() {
        if (instance == null) {
            instance = new CoverRepository(Controller.getInstance().getStore());
        }
        return instance;
    }

    protected CoverRepository(Store store) {
        this.store = store;
    }

    public void updateCover(long labelId, Cover cover) {
        store.put(COVER_KEY_PREFIX + labelId, cover);
    }

    /**
     * @return the label's cover, or null when none was set
     */
    public Cover getCover(long labelId) {
        return store.get(COVER_KEY_PREFIX + labelId, Cover.class, null);
    }
}
