/*
 * Immutable bundle of what processRequest needs: the permission, the code that matches Android's
 * answer back to it, and two callbacks, one of which runs when that answer arrives.
 */
package com.dormedor.jbridge;

/**
 * A runtime permission for JBridgeActivity.processRequest to ask for: onGranted or onDenied runs
 * with the answer.
 */
public class PermissionRequest {
    final String permission;
    final int requestCode;
    final Runnable onGranted;
    final Runnable onDenied;

    /**
     * The rationale's title and message are not shown by processRequest.
     */
    public PermissionRequest(String permission, String rationaleTitle, String rationaleMessage, int requestCode,
                             Runnable onGranted, Runnable onDenied) {
        this.permission = permission;
        this.requestCode = requestCode;
        this.onGranted = onGranted;
        this.onDenied = onDenied;
    }
}
