package core.lib.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.ClearStackIntentDecorator;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.common.INavigationManager;

/**
 * Intents for the app's screens by screen id, and the launcher that starts them.
 */
public final class Navigation {

    /**
     * Makes the Intent that opens a screen.
     */
    public interface IntentFactory {
        Intent createIntent(Controller.ScreenID screenId, Activity from);
    }

    private Navigation() {
    }

    /**
     * @param clearStack whether the screen opens on a cleared task (ClearStackIntentDecorator)
     */
    public static IntentFactory getIntentFactory(boolean clearStack, Context context) {
        return (screenId, from) -> {
            Intent intent = new Intent(context, CompositionRoot.getDisplayManager().getScreenClass(screenId));
            if (clearStack) {
                ClearStackIntentDecorator.decorate(intent);
            }
            return intent;
        };
    }

    public static INavigationManager getActivityLauncher() {
        return CompositionRoot.getNavigationManager();
    }
}
