/*
 * Base for state objects that bind weakly to a StateContainer, keep the product they were bound
 * with, and report changes by key. attach records the container's product and refuses a different
 * one once set. The StateHandler overload also registers the object with the handler, while the
 * StateContainer overload sets attached instead. notifyChange reaches the handler and then local
 * callbacks, but only when bound to a StateHandler and not frozen. getState resolves other states
 * through whichever container is bound.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.utils.CallbackRegistry;

public abstract class StateObservable<EventEnum extends Enum<?>> {
    /**
     * A weak reference, so once the container is collected the parent reads as null and the
     * binding-dependent calls throw StateUnbindedException.
     */
    private WeakReference<StateContainer> stateHandlerRef = new WeakReference<>(null);
    private CallbackList callbacks;

    /**
     * Stays UNKNOWN until an attach or unparceling sets it; meanwhile getProduct asks the parent.
     */
    private IMGLYProduct product = IMGLYProduct.UNKNOWN;

    protected boolean attached = false;

    @Deprecated
    public StateObservable(Class<? extends Enum> cls) {
        this();
    }

    public StateObservable() {
        this.callbacks = new CallbackList();
    }

    /**
     * Only a StateHandler parent can allow anything; any other container yields false, and no
     * parent throws.
     */
    protected boolean isSettingsAllowed(Class<? extends Settings<?>> settingsClass)
            throws StateUnbindedException {
        StateContainer stateParent = stateHandlerRef.get();
        if (stateParent == null) {
            throw new StateUnbindedException();
        }
        if (stateParent instanceof StateHandler) {
            return ((StateHandler) stateParent).isSettingsAllowed(settingsClass);
        }

        return false;
    }

    protected boolean isStateAllowed(String key) throws StateUnbindedException {
        StateContainer stateParent = stateHandlerRef.get();
        if (stateParent == null) {
            throw new StateUnbindedException();
        }
        if (stateParent instanceof StateHandler) {
            return ((StateHandler) stateParent).isStateAllowed(key);
        }
        return false;
    }

    /**
     * The field is overwritten before the check. Going from PESDK to another product X throws
     * "Mixed Settings, found PESDK Settings in X config". Registration with the handler comes
     * after onAttached.
     */
    protected void attach(StateHandler stateHandler) {
        IMGLYProduct productOfStateHandler = stateHandler.getProduct();
        IMGLYProduct oldProduct = this.product;
        this.product = productOfStateHandler;

        if (oldProduct != IMGLYProduct.UNKNOWN && productOfStateHandler != oldProduct) {
            throw new IllegalArgumentException(
                    "Mixed Settings, found " + oldProduct + " Settings in " + this.product + " config"
            );
        }

        this.stateHandlerRef = new WeakReference<>(stateHandler);
        onAttached();
        stateHandler.registerObservable(this);
    }

    protected void attach(StateContainer stateContainer) {
        IMGLYProduct productOfStateHandler = stateContainer.getProduct();
        IMGLYProduct oldProduct = this.product;
        this.product = productOfStateHandler;

        if (oldProduct != IMGLYProduct.UNKNOWN && productOfStateHandler != oldProduct) {
            throw new IllegalArgumentException(
                    "Mixed Settings, found " + oldProduct + " Settings in " + this.product + " config"
            );
        }
        this.attached = true;
        this.stateHandlerRef = new WeakReference<>(stateContainer);
        onAttached();
    }


    /**
     * Called after this state was attached to a state container.
     */
    protected void onAttached() {

    }


    /**
     * Base isFrozen is always false, so these branches matter only for subclasses that override
     * it. Adding to a frozen object only logs, while removing from one throws.
     */
    public synchronized void addCallback(StateChangeListener callback) {
        if (isFrozen()) {
            Log.w("Settings", getClass().getName() + " Object is frozen and can not have an callback");
            return;
        }

        callbacks.add(callback);
    }

    public synchronized void removeCallback(StateChangeListener callback) {
        if (isFrozen()) {
            throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
        }

        callbacks.remove(callback);
    }

    /**
     * With a SettingsList parent or no parent, getStateHandler is null, so neither the handler nor
     * the callbacks hear the change. The handler is told before the callbacks.
     */
    protected void notifyChange(String key) {
        if (isFrozen()) {
            return;
        }
        StateHandler handler = getStateHandler();

        if (handler != null) {
            handler.dispatchStateChange(key);

            callbacks.notifyChanged(key);
        }
    }

    protected boolean isAttachedToHandler() {
        StateContainer stateParent = getStateParent();
        return (stateParent instanceof StateHandler);
    }

    protected StateHandler getStateHandler() {
        StateContainer stateParent = getStateParent();
        return (stateParent instanceof StateHandler) ? (StateHandler) stateParent : null;
    }

    /**
     * Only a StateHandler parent is unregistered; afterwards getState throws
     * StateUnbindedException.
     */
    protected void detach() {
        StateContainer stateHandler = stateHandlerRef.get();
        if (stateHandler instanceof StateHandler) {
            ((StateHandler) stateHandler).unregisterObservable(this);
        }
        this.stateHandlerRef = new WeakReference<>(null);
    }

    /**
     * Writes a class tag and the product, which the Parcel constructor reads in the same order;
     * subclass fields have to follow in matching order on both sides.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ly.img.android.parcel.ParcelUtils.writeClassTag(getClass(), dest);
        dest.writeSerializable(product);

    }

    protected final boolean isFeatureEnabled(Feature feature) {
        return getProduct().hasFeature(feature);
    }

    /**
     * With product UNKNOWN and no parent bound, this throws NullPointerException.
     */
    public final IMGLYProduct getProduct() {
        if (product != IMGLYProduct.UNKNOWN) {
            return product;
        }
        return getStateParent().getProduct();
    }

    /**
     * A null Parcel leaves product UNKNOWN; callbacks are never parceled, so the list always
     * starts empty.
     */
    protected StateObservable(Parcel in) {
        if (in != null) {
            ly.img.android.parcel.ParcelUtils.readClassTag(getClass(), in);
            this.product = (IMGLYProduct) in.readSerializable();
        }
        this.callbacks = new CallbackList();
    }

    protected StateContainer getStateParent() {
        return stateHandlerRef.get();
    }

    public boolean isFrozen() {
        return false;
    }

    /**
     * Resolution order: a StateHandler parent supplies its model. Otherwise Settings classes go
     * through getSettings, other classes through a SettingsList parent's obtainState. Any other
     * container gets a new, unattached instance on every call.
     */
    public <StateClass extends StateObservable<?>>
    StateClass getState(Class<StateClass> cls) {
        StateClass sa;

        StateContainer stateContainer = stateHandlerRef.get();

        if (stateContainer == null) {
            throw new StateUnbindedException();
        }
        if (stateContainer instanceof StateHandler) {
            sa = ((StateHandler) stateContainer).getStateModel(cls);
        } else if (Settings.class.isAssignableFrom(cls)) {
            sa = (StateClass) stateContainer.getSettings((Class<Settings<?>>) cls);
        } else if (stateContainer instanceof SettingsList) {
            sa = ((SettingsList) stateContainer).obtainState(cls);
        } else {
            try {
                sa = cls.newInstance();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        }

        return sa;
    }

    private static final class CallbackList extends CallbackRegistry<StateChangeListener> {
        public void notifyChanged(String key) {
            Iterator<StateChangeListener> iterator = iterator();
            while (iterator.hasNext()) {
                iterator.next().onChanged(key);
            }
        }
    }

    /**
     * Thrown when no container is bound, or the bound one has been collected.
     */
    public static class StateUnbindedException extends RuntimeException {

        StateUnbindedException() {
            super("This stateClass model must be attach to a StateHandler before you can call this action");
        }

    }
}
