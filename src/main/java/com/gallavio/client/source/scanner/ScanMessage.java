package com.gallavio.client.source.scanner;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.util.bus.BusMessage;

/**
 * Sent on the bus as a scan of a source goes on: 0 started, 1 completed, 2 the first scan's
 * import completed.
 */
public class ScanMessage extends BusMessage {

    private final int code;
    private final SourcePlugin sourcePlugin;

    public ScanMessage(int code, SourcePlugin sourcePlugin) {
        this.code = code;
        this.sourcePlugin = sourcePlugin;
    }

    public int getCode() {
        return code;
    }

    public SourcePlugin getSourcePlugin() {
        return sourcePlugin;
    }
}
