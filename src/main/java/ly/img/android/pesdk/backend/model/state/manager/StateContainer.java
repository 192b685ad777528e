/*
 * Common parent type of SettingsList and StateHandler: the product, settings lookup by class, and
 * feature checks.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;

public interface StateContainer {
    IMGLYProduct getProduct();

    <StateClass extends Settings<?>>
    StateClass getSettings(Class<StateClass> cls);

    boolean hasFeature(Feature feature);
}
