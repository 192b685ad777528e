package com.gallavio.montage.factory;

import com.gallavio.functional.Optional;
import com.gallavio.org.json.me.JSONObject;

/**
 * The curation info of an item (its IMontageCurator.CurationInfoProtocol fields: score, duration,
 * start time, ...) as the story engine takes it. The value is kept as its JSON object; one that
 * can't be read gives none.
 */
public class CurationInfoFactory {

    public static Optional<Object> toCurationInfo(String curationInfo, String mediaType) {
        try {
            return Optional.of(new JSONObject(curationInfo));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
