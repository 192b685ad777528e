package androidx.appcompat.widget;

import android.content.Context;

/**
 * AppCompat's action menu presenter, which is package-private, made usable by the app: it shows
 * a menu the app inflated in an ActionMenuView (ActionMenuView.setPresenter).
 */
public class PublicActionMenuPresenter extends ActionMenuPresenter {

    public PublicActionMenuPresenter(Context context) {
        super(context);
    }
}
