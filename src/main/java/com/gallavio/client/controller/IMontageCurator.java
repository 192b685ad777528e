/*
 * Declares a curator that turns an item tuple into an optional curation info string, along with
 * the key names used inside that info. Its helpers store the info as the Base64-encoded
 * CURATION_INFO client property of the media metadata and read it back. Writing encodes the text's
 * bytes to Base64 and reading decodes the stored value into a string, so the two helpers
 * round-trip the same text.
 */
package com.gallavio.client.controller;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.security.Base64;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.upload.model.SupportedClientProperty;

public interface IMontageCurator {

    interface CurationInfoProtocol {
        String FIELD_SCORE = "score";
        String FIELD_DURATION = "duration";
        String FIELD_START_TIME = "starttime";
        String FIELD_SCENES_SCORES = "scenesscores";
        String FIELD_IS_NON_PERSONAL = "isnonpersonal";
        String FIELD_SHARPNESS = "sharpness";
        String FIELD_FACES_SCORE = "facesscore";
        String FIELD_SIGNATURE = "signature";
        String FIELD_VERSION = "version";
    }


    Optional<String> curate(Tuple itemTuple);

    class Utils {
        public static void updateItemCurationInfo(Long localId, Table mediaMetadataTable, String curationInfo) {
            // getBytes() here and new String(bytes) in the reader both use the platform default
            // charset, so text round-trips only when that charset is the same on both sides.
            String base64CurationInfo = Base64.encodeToString(curationInfo.getBytes(), false);
            MediaMetadataUtils.updateClientProperty(localId, mediaMetadataTable, SupportedClientProperty.CURATION_INFO, base64CurationInfo);
        }

        public static Optional<String> getItemCurationInfo(Tuple itemTuple) {
            Optional<String> curationInfoOpt = MediaMetadataUtils.getClientPropertyValue(itemTuple, SupportedClientProperty.CURATION_INFO);

            // A missing property yields an empty Optional without any decoding.
            if (curationInfoOpt.isPresent()) {
                return getItemCurationInfo(curationInfoOpt.get());
            } else {
                return Optional.empty();
            }
        }

        public static Optional<String> getItemCurationInfo(String curationInfoBase64) {
            // Null input also yields an empty Optional rather than reaching the decoder.
            if (curationInfoBase64 == null) {
                return Optional.empty();
            }

            byte[] curationInfoBytes = Base64.decode(curationInfoBase64);
            return Optional.of(new String(curationInfoBytes));
        }
    }


}
