// Stand-in for the IntelliJ Platform's DebuggerUtils: helpers over JDI types.
package com.intellij.debugger.engine;

import com.sun.jdi.Method;
import com.sun.jdi.ReferenceType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class DebuggerUtils {
    /** The first method of that name (and JNI signature, if given) visible in the type, or null. */
    public static @Nullable Method findMethod(@NotNull ReferenceType type, @NotNull String name, @Nullable String signature) {
        List<Method> methods = signature == null ? type.methodsByName(name) : type.methodsByName(name, signature);
        return methods.isEmpty() ? null : methods.get(0);
    }
}
