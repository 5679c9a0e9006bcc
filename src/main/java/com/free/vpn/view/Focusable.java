/*
 * Declares one method through which callers tell an implementer whether it has focus.
 */
package com.free.vpn.view;

public interface Focusable {
    void setFocus(boolean focused);
}
