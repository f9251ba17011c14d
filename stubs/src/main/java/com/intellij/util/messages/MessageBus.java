// Stand-in for the IntelliJ Platform's MessageBus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageBus extends Disposable {
    @Nullable MessageBus getParent();

    @NotNull MessageBusConnection connect();

    @NotNull MessageBusConnection connect(@NotNull Disposable parentDisposable);

    <L> @NotNull L syncPublisher(@NotNull Topic<L> topic);

    boolean isDisposed();
}
