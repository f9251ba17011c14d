// Stand-in for the IntelliJ Platform's LazyExtensionInstance: a bean that creates its implementation on first use.
package com.intellij.serviceContainer;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.extensions.PluginDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LazyExtensionInstance<T> {
    private volatile T instance;

    protected abstract @Nullable String getImplementationClassName();

    public final @NotNull T getInstance(@NotNull ComponentManager componentManager, @NotNull PluginDescriptor pluginDescriptor) {
        T result = instance;
        if (result != null) return result;
        synchronized (this) {
            if (instance == null) {
                instance = createInstance(componentManager, pluginDescriptor);
            }
            return instance;
        }
    }

    @SuppressWarnings("unchecked")
    public @NotNull T createInstance(@NotNull ComponentManager componentManager, @NotNull PluginDescriptor pluginDescriptor) {
        String className = getImplementationClassName();
        if (className == null) throw new IllegalStateException("No implementation class in " + this);
        ClassLoader loader = pluginDescriptor.getPluginClassLoader();
        try {
            Class<?> type = Class.forName(className, true, loader == null ? getClass().getClassLoader() : loader);
            ComponentManager owner = componentManager;
            if (!(owner instanceof ComponentManagerImpl)) owner = ApplicationManager.getApplication();
            return (T) ((ComponentManagerImpl) owner).instantiate(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot find " + className, e);
        }
    }
}
