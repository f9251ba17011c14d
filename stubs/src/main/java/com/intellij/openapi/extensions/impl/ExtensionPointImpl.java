// Stand-in for the IntelliJ Platform's extension point: extensions are created on first use from the host's adapters.
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class ExtensionPointImpl<T> implements ExtensionPoint<T> {
    private final String name;
    private final List<Supplier<? extends T>> adapters = new CopyOnWriteArrayList<>();
    private final List<T> instantiated = new CopyOnWriteArrayList<>();
    private final List<ExtensionPointListener<T>> listeners = new CopyOnWriteArrayList<>();
    private PluginDescriptor pluginDescriptor;
    private volatile Class<?> extensionClass;
    private volatile boolean created;

    public ExtensionPointImpl(@NotNull String name) {
        this.name = name;
    }

    public void setPluginDescriptor(@Nullable PluginDescriptor pluginDescriptor) {
        this.pluginDescriptor = pluginDescriptor;
    }

    /** The point's declared interface or bean class: the type of the array {@link #getExtensions()} returns. */
    public void setExtensionClass(@Nullable Class<?> extensionClass) {
        this.extensionClass = extensionClass;
    }

    public @Nullable Class<?> getExtensionClass() {
        return extensionClass;
    }

    /** The host's way in: an extension that is created when the point is first read. */
    public synchronized void registerLazy(@NotNull Supplier<? extends T> adapter) {
        if (created) {
            T extension = adapter.get();
            instantiated.add(extension);
            fireAdded(extension);
        } else {
            adapters.add(adapter);
        }
    }

    @Override
    public void registerExtension(@NotNull T extension) {
        synchronized (this) {
            getExtensionList();
            instantiated.add(extension);
        }
        fireAdded(extension);
    }

    @Override
    public void registerExtension(@NotNull T extension, @NotNull Disposable parentDisposable) {
        registerExtension(extension);
        Disposer.register(parentDisposable, () -> {
            instantiated.remove(extension);
            for (ExtensionPointListener<T> listener : listeners) {
                listener.extensionRemoved(extension, pluginDescriptor);
            }
        });
    }

    private void fireAdded(T extension) {
        for (ExtensionPointListener<T> listener : listeners) {
            listener.extensionAdded(extension, pluginDescriptor);
        }
    }

    @Override
    public synchronized @NotNull List<T> getExtensionList() {
        if (!created) {
            created = true;
            for (Supplier<? extends T> adapter : adapters) {
                instantiated.add(adapter.get());
            }
            adapters.clear();
        }
        return new ArrayList<>(instantiated);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T @NotNull [] getExtensions() {
        List<T> list = getExtensionList();
        Class<?> type = extensionClass;
        if (type == null) {
            type = list.isEmpty() ? Object.class : commonType(list);
        }
        // Without a set extension class, the array's type is the nearest common superclass of the
        // extensions, never an interface, or Object when there are none, so casting the result to
        // an interface array fails; the platform always uses the point's declared class.
        return list.toArray((T[]) Array.newInstance(type, 0));
    }

    private static Class<?> commonType(List<?> list) {
        Class<?> type = list.get(0).getClass();
        while (type != Object.class) {
            boolean all = true;
            for (Object o : list) {
                if (!type.isInstance(o)) {
                    all = false;
                    break;
                }
            }
            if (all) return type;
            type = type.getSuperclass();
        }
        return Object.class;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, boolean invokeForLoadedExtensions,
                                          @Nullable Disposable parentDisposable) {
        listeners.add(listener);
        if (parentDisposable != null) {
            Disposer.register(parentDisposable, () -> listeners.remove(listener));
        }
        if (invokeForLoadedExtensions) {
            for (T extension : getExtensionList()) {
                listener.extensionAdded(extension, pluginDescriptor);
            }
        }
    }
}
