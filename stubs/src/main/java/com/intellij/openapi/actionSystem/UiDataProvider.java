// Stand-in for the IntelliJ Platform's UiDataProvider: a component that fills a DataSink.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface UiDataProvider {
    void uiDataSnapshot(@NotNull DataSink sink);
}
