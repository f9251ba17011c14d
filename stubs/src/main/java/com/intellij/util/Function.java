// Stand-in for the IntelliJ Platform's Function.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
    Result fun(Param param);
}
