package com.gallavio.client.controller;

import android.app.Activity;

import com.gallavio.android.activities.CastItemSourceHolderFragment;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.Log;

/**
 * A {@link SourceHolderFragmentController} that, while a cast session is open, sends the shown
 * item to the cast device as soon as its page is shown (family items are never cast).
 */
public class AutoCastSourceHolderFragmentController extends SourceHolderFragmentController {

    private static final String TAG_LOG = AutoCastSourceHolderFragmentController.class.getSimpleName();

    private final CastItemSourceHolderFragment castFragment;

    public AutoCastSourceHolderFragmentController(Activity activity, CastItemSourceHolderFragment fragment,
                                                  RefreshablePlugin refreshablePlugin, long itemId) {
        super(activity, fragment, refreshablePlugin, itemId);
        this.castFragment = fragment;
    }

    @Override
    public void onShown() {
        super.onShown();
        Cast cast = PlatformFactory.getCastController();
        if (cast == null || !cast.isCasting() || refreshablePlugin instanceof FamilyPlugin) {
            return;
        }
        if (cast.isItemBeingCastedByUs(itemId, refreshablePlugin)) {
            return;
        }
        Log.debug(TAG_LOG, () -> "Casting item " + itemId + " as it is shown");
        castFragment.castItem(false, refreshablePlugin, getItemLocation());
    }
}
