/*
 * Builds the list of responders for one key event: each UIResponder appends itself to a
 * ResponderChain and calls its parent. The ChainManager made for that event then sends the
 * collected native handles, with the key code and action, in one native call.
 */
package com.dormedor.jbridge;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.lorsatia.bridge.BridgedToNativeObjC;

/**
 * A view that takes part in a press event. Each responder pushes itself on the chain and passes the
 * event on; the last one ends the chain, which hands the event and its responders' native objects
 * to native code.
 */
public interface UIResponder {

    void dispatchPressEvent(KeyEvent event, ResponderChain responderChain, ChainManager chainManager);

    class ResponderChain {
        private final List<UIResponder> responders = new ArrayList<>();

        public void push(UIResponder responder) {
            responders.add(responder);
        }
    }

    class ChainManager {
        private final KeyEvent event;

        public ChainManager(KeyEvent event) {
            this.event = event;
        }

        public void endChain(ResponderChain responderChain) {
            long[] responders = new long[responderChain.responders.size()];
            for (int i = 0; i < responders.length; i++) {
                // The cast requires every pushed responder to be a UIView; the array keeps push
                // order, from where the event started outward.
                responders[i] = ((UIView) responderChain.responders.get(i)).nativeObject;
            }
            _endChain(responders, event.getKeyCode(), event.getAction());
        }

        @BridgedToNativeObjC(selector = "_endChain:keyCode:action:")
        private native void _endChain(long[] responders, int keyCode, int action);
    }
}
