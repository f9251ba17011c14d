// Stand-in for the IntelliJ Platform's XValueCallback: a receiver that may become obsolete.
package com.intellij.xdebugger.frame;

public interface XValueCallback {
    default boolean isObsolete() {
        return false;
    }
}
