/*
 * Lets Objective-C code, through the bridged InAppManager class, pause or resume the Iterable
 * SDK's automatic in-app message display. IterableWrapper.start leaves display paused, so native
 * code calls this to let messages show.
 */
package com.dormedor.completeanatomy;

import com.iterable.iterableapi.IterableApi;

import org.lorsatia.bridge.BasicBridgedObject;
import org.lorsatia.bridge.BridgedFromNative;
import org.lorsatia.bridge.NativeClass;
import org.lorsatia.bridge.NativeLanguages;

@NativeClass(language = NativeLanguages.OBJC, name = "InAppManager")
public class InAppManagerWrapper extends BasicBridgedObject {
    @BridgedFromNative(language = NativeLanguages.OBJC)
    public void setIsAutoDisplayPaused(boolean isAutoDisplayPaused) {
        IterableApi.getInstance().getInAppManager().setAutoDisplayPaused(isAutoDisplayPaused);
    }
}
