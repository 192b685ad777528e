/*
 * Keeps one process-wide BehaviorSubject that downloadStart, downloadProgress and downloadEnd feed
 * with TransferEvents. Each event is keyed by an ItemInfo built from the item id and its plugin.
 * Subscribers either take the whole stream or filter it down to one item.
 */
package com.gallavio.client.engine;

import com.gallavio.client.controller.ItemInfo;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.transfer.TransferEvent;
import com.gallavio.util.Progress;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The download twin of UploadsMonitor: publishes the start, progress and end of each download,
 * replaying the latest event to new subscribers.
 */
public class DownloadMonitor {

    private static DownloadMonitor instance;

    private final BehaviorSubject<TransferEvent<ItemInfo>> downloadEventsSubject = BehaviorSubject.create();

    /**
     * Synchronized so that two threads calling at once cannot each create an instance; the
     * instance is created on the first call.
     */
    public static synchronized DownloadMonitor getInstance() {
        if (instance == null) {
            instance = new DownloadMonitor();
        }
        return instance;
    }

    private DownloadMonitor() {
    }

    /**
     * Null until the first event is published.
     */
    public TransferEvent<ItemInfo> getLastDownloadEvent() {
        return downloadEventsSubject.getValue();
    }

    public Observable<TransferEvent<ItemInfo>> getDownloadEvents() {
        return downloadEventsSubject;
    }

    public Observable<TransferEvent<ItemInfo>> getDownloadEventsFor(ItemInfo itemInfo) {
        // Matches events with ItemInfo.equals, so the caller's ItemInfo must compare equal to the
        // one ItemInfo.from builds for the same id and plugin. Because this is a view of the same
        // subject, a new subscriber also receives the latest event if it belongs to that item.
        return downloadEventsSubject.filter(event -> event.getItemInfo().equals(itemInfo));
    }

    public void downloadStart(Long itemId, RefreshablePlugin refreshablePlugin) {
        downloadEventsSubject.onNext(new TransferEvent<>(TransferEvent.Type.START, ItemInfo.from(itemId, refreshablePlugin), null));
    }

    public void downloadProgress(Long itemId, RefreshablePlugin refreshablePlugin, Progress progress) {
        downloadEventsSubject.onNext(new TransferEvent<>(TransferEvent.Type.PROGRESS, ItemInfo.from(itemId, refreshablePlugin), progress));
    }

    public void downloadEnd(Long itemId, RefreshablePlugin refreshablePlugin) {
        downloadEventsSubject.onNext(new TransferEvent<>(TransferEvent.Type.END, ItemInfo.from(itemId, refreshablePlugin), null));
    }
}
