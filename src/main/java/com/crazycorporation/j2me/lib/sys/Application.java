/*
 * MIDlet base that stores its instance statically when constructed, so static calls can request
 * garbage collection or shut the application down.
 */
package com.crazycorporation.j2me.lib.sys;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class Application extends MIDlet {
    public static Application instance;
    public static Display display;
    public static boolean ready = false;

    public Application() {
        instance = this;
    }

    public static final void refresh() {
        System.gc();
    }

    // destroyApp saves what is to be kept
    public static final void quit() {
        try {
            instance.destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
        // Reached even when destroyApp throws MIDletStateChangeException, since that exception is
        // caught and ignored.
        instance.notifyDestroyed();
    }

    // the title's key once loading is done
    public abstract void proceed();
}
