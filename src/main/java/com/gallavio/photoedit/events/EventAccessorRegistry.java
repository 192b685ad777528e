/*
 * Holds the map from event source classes to the handler classes that deliver their events, which
 * IMGLYEvents reads when dispatching. Its static block runs once, on first use of the class. It
 * initializes a fixed list of editor classes, then adds the app's own CustomEventTracker entry.
 */
package com.gallavio.photoedit.events;

import com.gallavio.photoedit.CustomEventTracker;
import com.gallavio.photoedit.EnterToolEventHandler;

import java.util.HashMap;

import ly.img.android.events.$EventAccessorMap;

public final class EventAccessorRegistry {

    public static final HashMap<Class<?>, Class<?>> accessorMap;

    /*
     * This is using static code block. Eventually triggering the startup of all EventAccessorOwner
     */
    static {
        // accessorMap refers to the same map object, so the put below changes the map that every
        // other reader of $EventAccessorMap.a sees.
        accessorMap = $EventAccessorMap.a;

        // The size() results are unused; reading each static field forces its class to initialize
        // first. Because the custom put comes last, it replaces any earlier entry under the
        // CustomEventTracker key.
        ly.img.android.pesdk.ui.filter.e.a.a_4.size();
        ly.img.android.pesdk.backend.camera.a.a.a_4.size();
        ly.img.android.pesdk.ui.sticker.f.a.a_4.size();
        ly.img.android.pesdk.ui.overlay.e.a.a_4.size();
        ly.img.android.pesdk.ui.l.a.a.size();
        ly.img.android.pesdk.backend.text_design.d.a.a_4.size();
        $EventAccessorMap.a.size();
        ly.img.android.pesdk.backend.overlay.b.a.a.size();
        ly.img.android.pesdk.ui.n.f.a.a_4.size();
        ly.img.android.pesdk.ui.transform.g.a.a_4.size();
        ly.img.android.pesdk.backend.focus.c.a.a.size();
        ly.img.android.pesdk.backend.sticker.a.a.a.size();
        ly.img.android.pesdk.ui.i.f.a.a_4.size();
        ly.img.android.pesdk.backend.brush.e.a.a.size();
        ly.img.android.pesdk.backend.adjustment.b.a.a.size();
        ly.img.android.pesdk.ui.text_design.g.a.a_4.size();
        ly.img.android.pesdk.ui.adjustment.f.a.a_4.size();
        ly.img.android.pesdk.backend.filter.b.a.a.size();
        ly.img.android.pesdk.backend.frame.j.a.a.size();
        ly.img.android.pesdk.ui.k.f.a.a_4.size();
        ly.img.android.pesdk.ui.p.f.a.a_4.size();
        ly.img.android.pesdk.backend.text.c.a.a.size();

        // add custom listener here
        accessorMap.put(CustomEventTracker.class, EnterToolEventHandler.class);
    }
}
