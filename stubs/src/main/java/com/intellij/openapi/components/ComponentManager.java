// Stand-in for the IntelliJ Platform's ComponentManager: the service and message bus owner (application, project, module).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.AreaInstance;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentManager extends UserDataHolder, Disposable, AreaInstance {
    <T> T getService(@NotNull Class<T> serviceClass);

    /**
     * This default creates the service if it is missing, unlike the platform, which returns null
     * for a service not yet created.
     */
    default <T> @Nullable T getServiceIfCreated(@NotNull Class<T> serviceClass) {
        return getService(serviceClass);
    }

    /** Old name of {@link #getService}. */
    default <T> T getComponent(@NotNull Class<T> interfaceClass) {
        return getService(interfaceClass);
    }

    @NotNull MessageBus getMessageBus();

    boolean isDisposed();

    default @NotNull Condition<?> getDisposed() {
        return o -> isDisposed();
    }

    @NotNull ExtensionsArea getExtensionArea();
}
