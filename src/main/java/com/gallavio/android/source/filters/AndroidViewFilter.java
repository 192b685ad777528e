/*
 * Chooses the drawable shown when a filtered list has no content. It starts from the
 * customization's empty-source icon for the current plugin and overrides it for favourite, shared,
 * service and video filters. Service filters look up a static name-to-drawable table; an unknown
 * name logs at info level and falls back to a transparent colour resource.
 */
package com.gallavio.android.source.filters;

import com.gallavio.androidsync.R;
import com.gallavio.client.services.Service;
import com.gallavio.client.source.filters.ViewFilter;
import com.gallavio.util.Log;

import java.util.HashMap;

public class AndroidViewFilter<T> extends ViewFilter<T> {

    private static final String TAG_LOG = "AndroidViewFilter";

    private static final String FILTER_TYPE_VIDEO = "video";

    private static final HashMap<String, Integer> sServiceImages = new HashMap<>();
    static {
        sServiceImages.put("facebook", R.drawable.ic_servicesettings_facebook);
        sServiceImages.put("dropbox", R.drawable.ic_servicesettings_dropbox);
        sServiceImages.put("instagram", R.drawable.ic_servicesettings_instagram);
    }

    public AndroidViewFilter(T filter) {
        super(filter);
    }

    @Override
    protected int getResourceById(ID id) {
        // This is the result for any id not overridden below, including MEDIA_TYPE filters other
        // than video; the icon content must be an Integer resource id, or the cast fails.
        int image = (Integer) customization
                .getEmptySourceIcon(plugin.getId())
                .getContent();

        switch (id) {
            case FAVORITE:
                image = R.drawable.search_nocontent_favorite;
                break;
            case SHARED:
                image = R.drawable.search_nocontent_shared;
                break;
            case SERVICE:
                // For SERVICE ids the filter value must be a Service, or this cast throws.
                image = getServiceImage(((Service) filter).getServiceName());
                break;
            case MEDIA_TYPE:
                // Compares the filter value itself with the string, so only a String filter equal
                // to video matches; any other value keeps the default icon.
                if (FILTER_TYPE_VIDEO.equals(filter)) {
                    image = R.drawable.search_nocontent_video;
                }
                break;
        }

        return image;
    }

    private static int getServiceImage(final String serviceName) {
        Integer image = sServiceImages.get(serviceName);
        // An unknown or null service name ends up here; for example, a name missing from the table
        // returns the transparent colour resource.
        if (image == null) {
            Log.info(TAG_LOG, () -> {
                return "service image not found, returning transparent";
            });
            image = com.gallavio.montage.R.color.transparent;
        }

        return image;
    }
}
