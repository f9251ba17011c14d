// Stand-in for the IntelliJ Platform's DynamicBundle: a message bundle of a plug-in, read from its class path.
package com.intellij;

import org.jetbrains.annotations.NotNull;

import java.util.ResourceBundle;

public class DynamicBundle extends AbstractBundle {
    public DynamicBundle(@NotNull String pathToBundle) {
        super(pathToBundle);
    }

    public DynamicBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
        super(bundleClass, pathToBundle);
    }

    public static @NotNull ResourceBundle getResourceBundle(@NotNull ClassLoader loader, @NotNull String pathToBundle) {
        return AbstractBundle.getResourceBundle(loader, pathToBundle);
    }
}
