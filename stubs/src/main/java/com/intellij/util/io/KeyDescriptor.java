// Stand-in for the IntelliJ Platform's KeyDescriptor: how index keys are compared and stored.
package com.intellij.util.io;

import java.util.Objects;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
    default int getHashCode(T value) {
        return Objects.hashCode(value);
    }

    default boolean isEqual(T val1, T val2) {
        return Objects.equals(val1, val2);
    }
}
