// Stand-in for the IntelliJ Platform's ReflectionUtil.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /** The class that called the caller of this method's caller. */
    public static @Nullable Class<?> getGrandCallerClass() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.skip(3).findFirst().map(StackWalker.StackFrame::getDeclaringClass).orElse(null));
    }
}
