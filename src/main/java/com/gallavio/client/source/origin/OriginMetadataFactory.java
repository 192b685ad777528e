/*
 * Builds the OriginMetadata that matches an origin name for a given source plugin. A static
 * initializer fills a name-to-generator map once with three entries: "facebook", "dropbox" and
 * "instagram". Each lookup is an exact, case-sensitive match, and each call returns a new instance
 * from the generator.
 */
package com.gallavio.client.source.origin;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.origin.dropbox.DropboxMetadata;
import com.gallavio.client.source.origin.facebook.FacebookMetadata;
import com.gallavio.client.source.origin.instagram.InstagramMetadata;

import java.util.HashMap;

/**
 * A factory for the OriginMetadata (concrete version)
 * 
 *
 */
public class OriginMetadataFactory {
    
    /**
     * Static and shared by every caller. It is written only while the class initializes.
     */
    private static HashMap<String, OriginMetadataGenerator> map = new HashMap<>();

    private interface OriginMetadataGenerator {
        public OriginMetadata createOriginMetadata(SourcePlugin sourcePlugin);
    }
    
    public static OriginMetadata createOriginMetadata(String originName, SourcePlugin sourcePlugin) {
        // An unknown name, or null, is not a key in the map, so the method returns null instead of
        // throwing.
        if (map.containsKey(originName)) {
            return map.get(originName).createOriginMetadata(sourcePlugin);
        }
        return null;
    }
    
    static {
        map.put("facebook", new FacebookOriginMetadataGenerator());
        map.put("dropbox", new DropboxOriginMetadataGenerator());
        map.put("instagram", new InstagramOriginMetadataGenerator());
    }

    private static class FacebookOriginMetadataGenerator implements OriginMetadataGenerator {
        @Override
        public OriginMetadata createOriginMetadata(SourcePlugin sourcePlugin) {
            return new FacebookMetadata(sourcePlugin);
        }
    }

    private static class DropboxOriginMetadataGenerator implements OriginMetadataGenerator {
        @Override
        public OriginMetadata createOriginMetadata(SourcePlugin sourcePlugin) {
            return new DropboxMetadata(sourcePlugin);
        }
    }

    private static class InstagramOriginMetadataGenerator implements OriginMetadataGenerator {
        @Override
        public OriginMetadata createOriginMetadata(SourcePlugin sourcePlugin) {
            return new InstagramMetadata(sourcePlugin);
        }
    }
}
