// Stand-in for the IntelliJ Platform's Convertor.
package com.intellij.util.containers;

@FunctionalInterface
public interface Convertor<Src, Dst> {
    Dst convert(Src o);
}
