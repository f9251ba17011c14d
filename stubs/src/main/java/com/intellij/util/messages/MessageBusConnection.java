// Stand-in for the IntelliJ Platform's MessageBusConnection.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface MessageBusConnection extends SimpleMessageBusConnection, Disposable {
    <L> void subscribe(@NotNull Topic<L> topic);

    <L> void setDefaultHandler(@NotNull Object handler);

    void deliverImmediately();
}
