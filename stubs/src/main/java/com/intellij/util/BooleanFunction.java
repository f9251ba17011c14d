// Stand-in for the IntelliJ Platform's BooleanFunction.
package com.intellij.util;

@FunctionalInterface
public interface BooleanFunction<S> {
    boolean fun(S s);
}
