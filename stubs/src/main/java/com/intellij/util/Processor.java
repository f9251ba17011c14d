// Stand-in for the IntelliJ Platform's Processor: handles one item, false stops the walk.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
    boolean process(T t);
}
