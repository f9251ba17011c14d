// Stand-in for the IntelliJ Platform's Consumer.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
    void consume(T t);
}
