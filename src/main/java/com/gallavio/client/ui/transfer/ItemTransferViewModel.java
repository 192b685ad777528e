/*
 * Binds the generic transfer view model to TransferredItem keys, ItemMetadata loaded through a
 * MetadataSource, and TransferItemModel rows, adding no behavior of its own. The constructor
 * forwards each input in order: state streams for network, constraints, roaming, transfer control,
 * force flag, battery and automatic transfer; a thumbnailsEnabled supplier; a mapper from
 * TransferItemState to TransferItemModel; and the user intent stream with the interceptor that
 * acts on it.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.client.controller.TransferredItem;
import com.gallavio.network.NetworkConstraint;
import com.gallavio.network.NetworkStatus;
import com.gallavio.network.RoamingConstraint;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.TransferEvent;
import com.gallavio.transfer.TransferViewIntent;
import com.gallavio.transfer.TransferIntentInterceptor;
import com.gallavio.transfer.ItemMetadata;
import com.gallavio.transfer.MetadataSource;
import com.gallavio.transfer.SyncCompletedEvent;
import com.gallavio.transfer.TransferItemState;
import com.gallavio.transfer.TransferViewModel;
import com.gallavio.transfer.TransferQueue;

import io.reactivex.Observable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ItemTransferViewModel extends TransferViewModel<
        TransferredItem,
        ItemMetadata,
        TransferItemModel> {

    /**
     * Argument order must match the super call exactly: forceTransferFlag and
     * automaticTransferFlag are both Observable<Boolean>, so swapping them would still compile.
     */
    public ItemTransferViewModel(
            TransferQueue<TransferredItem> queue,
            MetadataSource<TransferredItem, ItemMetadata> metadataSource,
            Observable<TransferEvent<TransferredItem>> transferEvents,
            Observable<SyncCompletedEvent<TransferredItem>> syncCompletedStream,
            Observable<NetworkStatus> networkStatus,
            Observable<NetworkConstraint> networkConstraints,
            Observable<RoamingConstraint> roamingConstraints,
            Observable<TransferControlStatus> transferControlStatus,
            Observable<Boolean> forceTransferFlag,
            Observable<BatteryLevelControllerI.BatteryStatus> batteryStatus,
            Observable<Boolean> automaticTransferFlag,
            Function0<Boolean> thumbnailsEnabled,
            Function1<? super TransferItemState<ItemMetadata>, ? extends TransferItemModel> itemTransferViewModelMapper,
            Observable<TransferViewIntent> transferViewIntent,
            TransferIntentInterceptor transferIntentInterceptor

    ) {
        super(queue, metadataSource, transferEvents, syncCompletedStream, networkStatus, networkConstraints, roamingConstraints, transferControlStatus, forceTransferFlag, batteryStatus, automaticTransferFlag, thumbnailsEnabled, itemTransferViewModelMapper, transferViewIntent, transferIntentInterceptor);
    }
}
