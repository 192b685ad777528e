package com.gallavio.client.source.scanner;

/**
 * How many new device items a source imports on its first scan: all of them, or a given number.
 */
public class NumberOfItemToImport {

    private final boolean allItemToImport;
    private final int numberOfItemToImport;

    private NumberOfItemToImport(boolean allItemToImport, int numberOfItemToImport) {
        this.allItemToImport = allItemToImport;
        this.numberOfItemToImport = numberOfItemToImport;
    }

    public static NumberOfItemToImport createInstanceForAllItems() {
        return new NumberOfItemToImport(true, Integer.MAX_VALUE);
    }

    public static NumberOfItemToImport createInstanceForNumberOfItems(int numberOfItemToImport) {
        return new NumberOfItemToImport(false, numberOfItemToImport);
    }

    public boolean isAllItemToImport() {
        return allItemToImport;
    }

    /**
     * @return the number of items to import; Integer.MAX_VALUE when all items are imported
     */
    public int getNumberOfItemToImport() {
        return numberOfItemToImport;
    }
}
