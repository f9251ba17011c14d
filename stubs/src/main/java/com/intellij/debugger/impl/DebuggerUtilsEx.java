// Stand-in for the IntelliJ Platform's DebuggerUtilsEx: more helpers over JDI.
package com.intellij.debugger.impl;

import com.intellij.debugger.engine.DebuggerUtils;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import org.jetbrains.annotations.Nullable;

public abstract class DebuggerUtilsEx extends DebuggerUtils {
    /** The location's method, or null when the VM can't tell (e.g. it is gone). */
    public static @Nullable Method getMethod(@Nullable Location location) {
        if (location == null) return null;
        try {
            return location.method();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
