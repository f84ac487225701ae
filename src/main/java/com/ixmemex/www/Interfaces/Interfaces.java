/*
 * Declares a callback for passing key presses on to a handler.
 */
package com.ixmemex.www.Interfaces;

import android.view.KeyEvent;

public class Interfaces {
    public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }
}
