/*
 * Event dispatcher for the sticker package: findEventClass looks up an object's class, then its
 * superclasses up to Object, in StickerEventMap and returns the first accessor class found, or
 * null.
 */
package ly.img.android.pesdk.backend.sticker;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateContainer;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.sticker.events.StickerEventMap;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> findEventClass(Object object) {
    Class clazz = object.getClass();
    Class<?> event = StickerEventMap.accessorMap.get(clazz);
    while (event == null) {
      clazz = clazz.getSuperclass();
      event = StickerEventMap.accessorMap.get(clazz);
      if (clazz == null || clazz == Object.class) {
        break;
      }
    }

    return event;
  }

  /**
   * Registers nothing in the container. Reading StickerEventMap.accessorMap in findEventClass is
   * what initializes that class and adds its entry.
   */
  @Override
  public void registerEvents(StateContainer stateContainer) {

  }

}
