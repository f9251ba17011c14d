// Stand-in for the IntelliJ Platform's DataIndexer: the keys and values of one input.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
    @NotNull Map<Key, Value> map(@NotNull Data inputData);
}
