/*
 * Editor event dispatcher. a() hands one state container to a fixed set of module constructors.
 * c() looks up the listener class for an event object in EventAccessorRegistry.accessorMap. The
 * first read of that map runs the registry's static setup, which also links CustomEventTracker to
 * its handler.
 */
package com.gallavio.photoedit;

import androidx.annotation.Keep;

import com.gallavio.photoedit.events.EventAccessorRegistry;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void a(ly.img.android.pesdk.backend.model.state.manager.g_2 stateContainer) {
        /* add module usages from PESDK here */
        new ly.img.android.pesdk.ui.i.a(stateContainer);
        new ly.img.android.pesdk.ui.text_design.a(stateContainer);
        new ly.img.android.pesdk.assets.filter.basic.b(stateContainer);
        new ly.img.android.pesdk.ui.sticker.a(stateContainer);
        new ly.img.android.pesdk.a.a.b.a(stateContainer);
        new ly.img.android.pesdk.ui.adjustment.a(stateContainer);
        new ly.img.android.pesdk.ui.o.a(stateContainer);
        new ly.img.android.pesdk.a.b.a.b(stateContainer);
        new ly.img.android.pesdk.a.a.d.a(stateContainer);
        new ly.img.android.pesdk.ui.m.a(stateContainer);
        new ly.img.android.pesdk.ui.k.a(stateContainer);
        new ly.img.android.pesdk.ui.a(stateContainer);
        new ly.img.android.pesdk.backend.frame.h_2(stateContainer);
        new ly.img.android.pesdk.a.a.c.a(stateContainer);
        new ly.img.android.pesdk.a.d.b.a(stateContainer);
        new ly.img.android.pesdk.a.a.a.b(stateContainer);
        new ly.img.android.pesdk.ui.p.a(stateContainer);
        new ly.img.android.pesdk.a.d.a.a(stateContainer);
        new ly.img.android.pesdk.backend.text_design.a(stateContainer);
        new ly.img.android.pesdk.ui.filter.a(stateContainer);
        new ly.img.android.pesdk.a.c.a.a(stateContainer);
        new ly.img.android.pesdk.ui.transform.a(stateContainer);
        new ly.img.android.pesdk.ui.overlay.a(stateContainer);
        new ly.img.android.pesdk.ui.n.a(stateContainer);
        new ly.img.android.pesdk.backend.overlay.a(stateContainer);
    }

    @Override
    protected Class<?> c(Object stateEvent) {
        // The exact event class is tried first, then each superclass in turn. Example: an event of
        // class B extending A, with only A mapped, misses on B and returns A's entry on the first
        // loop pass. The lookup for Object itself still runs before the loop stops, and null comes
        // back when no class in the chain is mapped.
        Class<?> eventListenerClass = EventAccessorRegistry.accessorMap.get(stateEvent.getClass());
        Class<?> theState = stateEvent.getClass();
        /* Might be possible that an event states are extend from a super class,
         * So find it first*/
        while (eventListenerClass == null) {
            theState = theState.getSuperclass();
            eventListenerClass = EventAccessorRegistry.accessorMap.get(theState);
            if (theState == null || theState == Object.class) {
                break;
            }
        }
        return eventListenerClass;
    }
}
