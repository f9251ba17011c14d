// Stand-in for the IntelliJ Platform's ExtensionPoint.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface ExtensionPoint<T> {
    void registerExtension(@NotNull T extension);

    void registerExtension(@NotNull T extension, @NotNull Disposable parentDisposable);

    @NotNull List<T> getExtensionList();

    T @NotNull [] getExtensions();

    @NotNull String getName();

    void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, boolean invokeForLoadedExtensions,
                                   Disposable parentDisposable);
}
