package com.gallavio.client.engine;

import android.webkit.MimeTypeMap;

import com.gallavio.storage.Tuple;
import com.gallavio.util.StringUtil;

/**
 * The name under which a remote item is saved on the device: the item's own name, with the
 * characters a file name cannot hold replaced. An item without a name is saved as "item_<id>";
 * a name without an extension gets the one of the item's mime type when that is known.
 */
public class SaveItemsFileNameGenerator {

    private SaveItemsFileNameGenerator() {
    }

    public static String getFileNameForTuple(Tuple tuple) {
        String name = tuple.containsColumn("name")
                ? tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("name")) : null;
        if (StringUtil.isNullOrEmpty(name)) {
            name = "item_" + tuple.getKey();
        }
        name = name.replace('/', '_').replace('\\', '_').replace('\0', '_');

        if (name.lastIndexOf('.') <= 0) {
            String mime = tuple.containsColumn("mime")
                    ? tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow("mime")) : null;
            String extension = StringUtil.isNullOrEmpty(mime) ? null
                    : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            if (StringUtil.isNotNullNorEmpty(extension)) {
                name = name + "." + extension;
            }
        }
        return name;
    }
}
