package com.gallavio.client.source.origin;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.storage.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * The origin metadata of one source, by origin name, made on first use through
 * {@link OriginMetadataFactory}.
 */
public class OriginMetadataHandler {

    private final SourcePlugin sourcePlugin;
    private final Map<String, OriginMetadata> origins = new HashMap<String, OriginMetadata>();

    public OriginMetadataHandler(SourcePlugin sourcePlugin) {
        this.sourcePlugin = sourcePlugin;
    }

    /**
     * @return null for an origin no {@link OriginMetadata} is known for
     */
    public synchronized OriginMetadata getMetadataOrigin(String originName) {
        if (!origins.containsKey(originName)) {
            origins.put(originName, OriginMetadataFactory.createOriginMetadata(originName, sourcePlugin));
        }
        return origins.get(originName);
    }

    /**
     * Has the origin rows of each supported origin follow the deletion of their metadata items.
     */
    public void registerDeletionProxies(Table metadataTable) {
        for (String originName : sourcePlugin.getSupportedOrigins()) {
            OriginMetadata originMetadata = getMetadataOrigin(originName);
            if (originMetadata != null) {
                metadataTable.registerObserver(new OriginMetadataDeletionProxy(originMetadata));
            }
        }
    }
}
