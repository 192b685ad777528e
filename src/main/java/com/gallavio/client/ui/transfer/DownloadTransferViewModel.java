/*
 * A download-side TransferViewModel that fixes the generic types to ItemInfo, TransferItemInfo and
 * TransferViewState and adds no behaviour of its own. Its constructor takes fifteen collaborators
 * and passes them straight to the superclass. These are the transfer event and pending-info
 * streams, network, roaming, battery, control and forced-status streams, a subscription check, a
 * state-to-view-state mapper, the incoming view intents and the action processor. Everything the
 * model does with them is defined in TransferViewModel.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.client.controller.ItemInfo;
import com.gallavio.network.NetworkConstraint;
import com.gallavio.network.NetworkStatus;
import com.gallavio.network.RoamingConstraint;
import com.gallavio.transfer.ItemInfoFactory;
import com.gallavio.transfer.TransferActionProcessor;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.TransferEvent;
import com.gallavio.transfer.TransferItemInfo;
import com.gallavio.transfer.TransferItemInfoFactory;
import com.gallavio.transfer.TransferPendingInfo;
import com.gallavio.transfer.TransferState;
import com.gallavio.transfer.TransferViewIntent;
import com.gallavio.transfer.TransferViewModel;

import io.reactivex.Observable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shares the same superclass and type arguments as UploadTransferViewModel; the two constructors
 * differ only in how viewIntent is annotated.
 */
public class DownloadTransferViewModel extends TransferViewModel<ItemInfo, TransferItemInfo, TransferViewState> {
    public DownloadTransferViewModel(@NotNull ItemInfoFactory<ItemInfo> infoFactory,
                                     @NotNull TransferItemInfoFactory<ItemInfo, TransferItemInfo> transferItemInfoFactory,
                                     @NotNull Observable<TransferEvent<ItemInfo>> transferEvent,
                                     @NotNull Observable<TransferPendingInfo<ItemInfo>> transferPendingInfo,
                                     @NotNull Observable<NetworkStatus> networkStatus,
                                     @NotNull Observable<NetworkConstraint> networkConstraints,
                                     @NotNull Observable<RoamingConstraint> roamingConstraint,
                                     @NotNull Observable<TransferControlStatus> transferControlStatus,
                                     @NotNull Observable<Boolean> credentialsCheckPending,
                                     @NotNull Observable<BatteryLevelControllerI.BatteryStatus> batteryStatus,
                                     @NotNull Observable<Boolean> forcedStatus,
                                     @NotNull Function0<Boolean> isSubscriptionEnabled,
                                     @NotNull Function1<? super TransferState<? extends TransferItemInfo>, ? extends TransferViewState> transferViewStateSupplier,
                                     @Nullable Observable<TransferViewIntent> viewIntent,
                                     @NotNull TransferActionProcessor transferActionProcessor
    ) {
        // Arguments go to the superclass in declaration order. credentialsCheckPending and
        // forcedStatus share the type Observable<Boolean>, so swapping them still compiles but mixes
        // up the two signals.
        super(infoFactory,
                transferItemInfoFactory,
                transferEvent,
                transferPendingInfo,
                networkStatus,
                networkConstraints,
                roamingConstraint,
                transferControlStatus,
                credentialsCheckPending,
                batteryStatus,
                forcedStatus,
                isSubscriptionEnabled,
                transferViewStateSupplier,
                viewIntent,
                transferActionProcessor);
    }
}
