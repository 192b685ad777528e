/*
 * Binds TransferViewModel to the same three types as ItemTransferViewModel, with the same
 * parameter list, and only forwards its arguments to the base class.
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

public class TransferControlViewModel extends TransferViewModel<
        TransferredItem,
        ItemMetadata,
        TransferItemModel> {

    /**
     * thumbnailsEnabled and the mapper are Kotlin function types, so Java callers pass lambdas;
     * keep the two Observable<Boolean> arguments in this order, as a swap would compile unnoticed.
     */
    public TransferControlViewModel(TransferQueue<TransferredItem> queue, MetadataSource<TransferredItem, ItemMetadata> metadataSource, Observable<TransferEvent<TransferredItem>> transferEvents, Observable<SyncCompletedEvent<TransferredItem>> syncCompletedStream, Observable<NetworkStatus> networkStatus, Observable<NetworkConstraint> networkConstraints, Observable<RoamingConstraint> roamingConstraints, Observable<TransferControlStatus> transferControlStatus, Observable<Boolean> forceTransferFlag, Observable<BatteryLevelControllerI.BatteryStatus> batteryStatus, Observable<Boolean> automaticTransferFlag, Function0<Boolean> thumbnailsEnabled, Function1<? super TransferItemState<ItemMetadata>, ? extends TransferItemModel> itemTransferViewModelMapper, Observable<TransferViewIntent> transferViewIntent, TransferIntentInterceptor transferIntentInterceptor) {
        super(queue, metadataSource, transferEvents, syncCompletedStream, networkStatus, networkConstraints, roamingConstraints, transferControlStatus, forceTransferFlag, batteryStatus, automaticTransferFlag, thumbnailsEnabled, itemTransferViewModelMapper, transferViewIntent, transferIntentInterceptor);
    }
}
