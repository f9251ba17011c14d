// Stand-in for the IntelliJ Platform's DataSink: what a UiDataProvider puts its data into.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Supplier;

public interface DataSink {
    <T> void set(@NotNull DataKey<T> key, @Nullable T data);

    <T> void lazy(@NotNull DataKey<T> key, @NotNull Supplier<? extends T> data);

    /** Lets the provider fill the sink, when it is a UiDataProvider. */
    static void uiDataSnapshot(@NotNull DataSink sink, @Nullable Object provider) {
        if (provider instanceof UiDataProvider uiDataProvider) {
            uiDataProvider.uiDataSnapshot(sink);
        }
    }
}
