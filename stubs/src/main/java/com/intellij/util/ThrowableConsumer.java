// Stand-in for the IntelliJ Platform's ThrowableConsumer.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConsumer<Param, E extends Throwable> {
    void consume(Param param) throws E;
}
