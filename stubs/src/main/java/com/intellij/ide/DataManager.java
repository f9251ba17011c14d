// Stand-in for the IntelliJ Platform's DataManager: data contexts of components.
package com.intellij.ide;

import com.intellij.ide.impl.DataManagerImpl;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;

public abstract class DataManager {
    public static final String CLIENT_PROPERTY_DATA_PROVIDER = "DataProvider";

    public static @NotNull DataManager getInstance() {
        return ApplicationManager.getApplication().getService(DataManagerImpl.class);
    }

    public static void registerDataProvider(@NotNull JComponent component, @NotNull DataProvider provider) {
        // A second call silently replaces the earlier provider, where the platform logs a warning.
        component.putClientProperty(CLIENT_PROPERTY_DATA_PROVIDER, provider);
    }

    public static void removeDataProvider(@NotNull JComponent component) {
        component.putClientProperty(CLIENT_PROPERTY_DATA_PROVIDER, null);
    }

    public static @Nullable DataProvider getDataProvider(@NotNull JComponent component) {
        return (DataProvider) component.getClientProperty(CLIENT_PROPERTY_DATA_PROVIDER);
    }

    public abstract @NotNull DataContext getDataContext();

    public abstract @NotNull DataContext getDataContext(@Nullable Component component);

    public abstract @NotNull DataContext getDataContext(@NotNull Component component, int x, int y);

    public abstract <T> void saveInDataContext(@Nullable DataContext dataContext, @NotNull Key<T> dataKey, @Nullable T data);

    public abstract <T> @Nullable T loadFromDataContext(@NotNull DataContext dataContext, @NotNull Key<T> dataKey);
}
