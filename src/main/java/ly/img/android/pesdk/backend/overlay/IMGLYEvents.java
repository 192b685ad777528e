/*
 * Event dispatcher for the overlay package: registerEvents installs the blend mode assets into the
 * container, and findEventClass resolves an object to its event accessor class through
 * OverlayEventMap.
 */
package ly.img.android.pesdk.backend.overlay;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.overlay.events.OverlayEventMap;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  public void registerEvents(StateContainer container) {
    new BlendModeAssets(container);
  }

  @Override
  protected Class<?> findEventClass(Object object) {
    Class clazz = object.getClass();
    Class<?> event = OverlayEventMap.accessorMap.get(clazz);
    // Walks up the superclass chain until a mapping is found, so a subclass of OverlayGlLayer gets
    // OverlayEventAccessor. Object itself is still looked up before the loop stops, and null is
    // returned when nothing matches.
    while (event == null) {
      clazz = clazz.getSuperclass();
      event = OverlayEventMap.accessorMap.get(clazz);
      if (clazz == null || clazz == Object.class) {
        break;
      }
    }

    return event;
  }
}
