// Stand-in for the IntelliJ Platform's CachedValue: a value kept until something it depends on changes.
package com.intellij.psi.util;

public interface CachedValue<T> {
    T getValue();

    CachedValueProvider<T> getValueProvider();

    boolean hasUpToDateValue();
}
