// Stand-in for the IntelliJ Platform's EventDispatcher: one multicaster that calls every listener.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher<T extends EventListener> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T multicaster;

    @SuppressWarnings("unchecked")
    private EventDispatcher(@NotNull Class<T> listenerClass) {
        multicaster = (T) Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            for (T listener : listeners) {
                try {
                    method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    // A listener's exception stops the loop and reaches the caller in this stub,
                    // while the platform dispatcher logs it and goes on to the remaining
                    // listeners.
                    throw e.getCause();
                }
            }
            return null;
        });
    }

    public static <T extends EventListener> @NotNull EventDispatcher<T> create(@NotNull Class<T> listenerClass) {
        return new EventDispatcher<>(listenerClass);
    }

    public @NotNull T getMulticaster() {
        return multicaster;
    }

    public void addListener(@NotNull T listener) {
        listeners.add(listener);
    }

    public void addListener(@NotNull T listener, @NotNull Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    public void removeListener(@NotNull T listener) {
        listeners.remove(listener);
    }

    public @NotNull List<T> getListeners() {
        return listeners;
    }
}
