/*
 * Lets callers ask a view whether it accepts multiple simultaneous touches.
 */
package com.dormedor.jbridge;

public interface IUIView {

    boolean isMultipleTouchEnabled();
}
