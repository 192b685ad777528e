package com.gallavio.client.source.scanner;

/**
 * What a scan of a media source does besides finding the new and changed device items.
 */
public class MediaScannerOptions {

    /** Drop the items whose device file is gone from the metadata table first. */
    public boolean checkMetadataIntegrity = false;

    /** Drop the excluded items whose device file is gone first. */
    public boolean checkExcludedMetadataIntegrity = false;

    /** New device items go to the excluded items instead of the digital life. */
    public boolean excludeAllNewItems = false;

    /** Only the device folders the user picked for auto upload are scanned. */
    public boolean scanAutoUploadBucketsOnly = false;

    /**
     * How many new items the source's first scan imports; all of them takes the first-scan path
     * over every device item.
     */
    public NumberOfItemToImport numberOfImportsOnFirstScan = NumberOfItemToImport.createInstanceForNumberOfItems(0);

    @Override
    public String toString() {
        return "checkMetadataIntegrity=" + checkMetadataIntegrity
                + " checkExcludedMetadataIntegrity=" + checkExcludedMetadataIntegrity
                + " excludeAllNewItems=" + excludeAllNewItems
                + " scanAutoUploadBucketsOnly=" + scanAutoUploadBucketsOnly
                + " numberOfImportsOnFirstScan=" + (numberOfImportsOnFirstScan.isAllItemToImport()
                        ? "all" : String.valueOf(numberOfImportsOnFirstScan.getNumberOfItemToImport()));
    }
}
