// Stand-in for the IntelliJ Platform's ThrowableConvertor.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConvertor<U, V, E extends Throwable> {
    V convert(U u) throws E;
}
