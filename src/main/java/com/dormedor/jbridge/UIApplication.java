/*
 * Mirrors the application object on the Objective-C side. Lifecycle, orientation, memory and
 * keyboard events each have a public method that forwards them to the matching native selector,
 * with nativeObject identifying the native counterpart. In the other direction, calls about URLs,
 * the idle timer, the status bar and closing are delegated to the JBridgeActivity given at
 * construction, which is held weakly. A deeplink can be cached statically before any instance
 * exists and read back later through getCachedDeeplink.
 */
package com.dormedor.jbridge;

import java.lang.ref.WeakReference;

import org.lorsatia.bridge.BasicBridgedObject;
import org.lorsatia.bridge.BridgedToNativeObjC;
import org.lorsatia.bridge.NativeClass;
import org.lorsatia.bridge.NativeLanguages;

@NativeClass(language = NativeLanguages.OBJC, name = "UIApplication")
public class UIApplication extends BasicBridgedObject {
    /**
     * Weak so that this object does not keep the activity alive; each delegating method expects
     * the activity to still be reachable when it is called.
     */
    private final WeakReference<JBridgeActivity> activityRef;

    /**
     * Static and shared by all instances, so a link stored before this object exists is still
     * visible to it; each later cacheDeeplink call overwrites the stored value.
     */
    private static String cachedDeeplink;
    public static void cacheDeeplink(String deeplink) { cachedDeeplink = deeplink; }

    public UIApplication(JBridgeActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // The activity is told about this instance during construction, so creating one is enough
        // to connect the two.
        activity.setUIApplication(this);
    }

    public String getCachedDeeplink() {
        return cachedDeeplink;
    }

    public void openURL(String url) {
        JBridgeActivity activity = activityRef.get();
        activity.openURL(url);
    }

    public void openDeeplink(String deeplink) {
        // Unlike openURL, this goes to native code rather than to the activity.
        _openDeeplink(nativeObject, deeplink);
    }

    public void setIdleTimerDisabled(boolean disable) {
        JBridgeActivity activity = activityRef.get();
        activity.setIdleTimerDisabled(disable);
    }

    public void closeApplication() {
        JBridgeActivity activity = activityRef.get();
        activity.closeApplication();
    }

    public void setStatusBarHidden(boolean hidden) {
        JBridgeActivity activity = activityRef.get();
        activity.setStatusBarHidden(hidden);
    }
    public boolean statusBarHidden() {
        JBridgeActivity activity = activityRef.get();
        return activity.statusBarHidden();
    }

    /**
     * Each selector names the native entry point; its arguments follow the Java parameters, with
     * the native handle first.
     */
    @BridgedToNativeObjC(selector = "_applicationDidBecomeActive:")
    private native void _didBecomeActive(long nativeObject);

    @BridgedToNativeObjC(selector = "_applicationDidEnterBackground:")
    private native void _didEnterBackground(long nativeObject);

    @BridgedToNativeObjC(selector = "_applicationDidChangeOrientation:orientation:")
    private native void _didChangeOrientation(long nativeObject, int orientation);

    @BridgedToNativeObjC(selector = "_deviceSensorOrientation:orientation:")
    private native void _deviceSensorOrientation(long nativeObject, int orientation);

    @BridgedToNativeObjC(selector = "_sendOrientationNotification:")
    private native void _sendOrientationNotification(long nativeObject);

    @BridgedToNativeObjC(selector = "_applicationLowMemory:")
    private native void _lowMemory(long nativeObject);

    @BridgedToNativeObjC(selector = "_applicationWillEnterForeground:")
    private native void _willEnterForeground(long nativeObject);

    @BridgedToNativeObjC(selector = "_applicationWillResignActive:")
    private native void _willResignActive(long nativeObject);

    @BridgedToNativeObjC(selector = "_applicationWillTerminate:")
    private native void _willTerminate(long nativeObject);

    /**
     * Keyboard frames travel as float arrays, passed on exactly as the caller gives them.
     */
    @BridgedToNativeObjC(selector = "_keyboardWillShow:endFrame:")
    private native void _keyboardWillShow(long nativePointer, float[] keyboardEndFrame);

    @BridgedToNativeObjC(selector = "_keyboardDidShow:endFrame:")
    private native void _keyboardDidShow(long nativePointer, float[] keyboardEndFrame);

    @BridgedToNativeObjC(selector = "_keyboardWillHide:beginFrame:")
    private native void _keyboardWillHide(long nativePointer, float[] keyboardBeginFrame);

    @BridgedToNativeObjC(selector = "_keyboardDidHide:beginFrame:")
    private native void _keyboardDidHide(long nativePointer, float[] keyboardBeginFrame);

    @BridgedToNativeObjC(selector = "_openDeeplink:url:")
    private native void _openDeeplink(long nativeObject, String url);

    /**
     * These forwarders supply nativeObject, so callers only pass the event data.
     */
    public void didBecomeActive(){
        _didBecomeActive(nativeObject);
    }

    public void didEnterBackground(){
        _didEnterBackground(nativeObject);
    }

    public void didChangeOrientation(int orientation) {
        _didChangeOrientation(nativeObject, orientation);
    }

    public void deviceSensorOrientation(int orientation) {
        _deviceSensorOrientation(nativeObject, orientation);
    }

    public void sendOrientationNotification() {
        _sendOrientationNotification(nativeObject);
    }

    public void lowMemory(){
        _lowMemory(nativeObject);
    }

    public void willEnterForeground(){
        _willEnterForeground(nativeObject);
    }

    public void willResignActive(){
        _willResignActive(nativeObject);
    }

    public void willTerminate(){
        _willTerminate(nativeObject);
    }

    public void keyboardWillShow(float[] keyboardEndFrame) {
        _keyboardWillShow(nativeObject, keyboardEndFrame);
    }

    public void keyboardDidShow(float[] keyboardEndFrame) {
        _keyboardDidShow(nativeObject, keyboardEndFrame);
    }

    public void keyboardWillHide(float[] keyboardBeginFrame) {
        _keyboardWillHide(nativeObject, keyboardBeginFrame);
    }

    public void keyboardDidHide(float[] keyboardBeginFrame) {
        _keyboardDidHide(nativeObject, keyboardBeginFrame);
    }

}
