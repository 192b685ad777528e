package com.gallavio.android.controller;

public class AdapterProviderFactory {

    public static final String PROVIDER_ALBUMS_DETAILED = "ALBUMS_DETAILED";
    public static final String PROVIDER_LABELS_SQUARE = "LABELS_GRID";
    public static final String PROVIDER_LABELS_LIST = "LABELS_LIST";
    public static final String PROVIDER_LABELS_LIST_NO_MENU = "PROVIDER_LABELS_LIST_NO_MENU";

    /**
     * get the correct adapter provider based on the defined name
     *
     * @param providerName the name of the provider to use
     * @return the correct provider, if the provider name is not correct a default adapterProvider is
     * returned
     */
    public static AdapterProvider getAdapterProvider(String providerName) {

        // providerName must not be null, since a switch on a null String throws
        // NullPointerException. Unknown names get the same provider as PROVIDER_LABELS_LIST.
        switch (providerName) {
            case PROVIDER_ALBUMS_DETAILED:
                return new DetaileAlbumRVAdapterProvider();
            case PROVIDER_LABELS_SQUARE:
                return new SquareLabelRVAdapterProvider();
            case PROVIDER_LABELS_LIST_NO_MENU:
                return new LabelListRvAdapterProvider(false);
            case PROVIDER_LABELS_LIST:
            default:
                return new LabelListRvAdapterProvider(true);
        }
    }
}
