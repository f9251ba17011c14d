// Stand-in for the IntelliJ Platform's PairConsumer.
package com.intellij.util;

@FunctionalInterface
public interface PairConsumer<S, T> {
    void consume(S s, T t);
}
