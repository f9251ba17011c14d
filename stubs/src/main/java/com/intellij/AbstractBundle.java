// Stand-in for the IntelliJ Platform's AbstractBundle: messages read from a properties bundle on the class path.
package com.intellij;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public abstract class AbstractBundle {
    private final String pathToBundle;
    private final ClassLoader classLoader;
    private ResourceBundle bundle;
    private boolean missing;

    protected AbstractBundle(@NotNull String pathToBundle) {
        this.pathToBundle = pathToBundle;
        this.classLoader = getClass().getClassLoader();
    }

    protected AbstractBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
        this.pathToBundle = pathToBundle;
        this.classLoader = bundleClass.getClassLoader();
    }

    /** This bundle's messages; null (and a warning, once) where the plug-in has no such bundle. */
    public synchronized @Nullable ResourceBundle getResourceBundle() {
        if (bundle == null && !missing) {
            try {
                bundle = getResourceBundle(classLoader, pathToBundle);
            } catch (MissingResourceException e) {
                // A bundle that cannot be found makes getResourceBundle return null and getMessage
                // return the key in this stub, unlike the platform, whose getResourceBundle throws
                // MissingResourceException.
                missing = true;
                Logger.getInstance(AbstractBundle.class).warn("No message bundle " + pathToBundle);
            }
        }
        return bundle;
    }

    public static @NotNull ResourceBundle getResourceBundle(@NotNull ClassLoader loader, @NotNull String pathToBundle) {
        return ResourceBundle.getBundle(pathToBundle, Locale.getDefault(), loader);
    }

    public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
        ResourceBundle resourceBundle = getResourceBundle();
        return resourceBundle == null ? key : message(resourceBundle, key, params);
    }

    public @NotNull Supplier<String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
        return () -> getMessage(key, params);
    }

    public @Nullable String messageOrDefault(@NotNull String key, @Nullable String defaultValue, Object @NotNull ... params) {
        ResourceBundle resourceBundle = getResourceBundle();
        return resourceBundle == null ? defaultValue : messageOrDefault(resourceBundle, key, defaultValue, params);
    }

    public @Nullable String messageOrNull(@NotNull String key, Object @NotNull ... params) {
        ResourceBundle resourceBundle = getResourceBundle();
        return resourceBundle == null ? null : messageOrNull(resourceBundle, key, params);
    }

    public boolean containsKey(@NotNull String key) {
        ResourceBundle resourceBundle = getResourceBundle();
        return resourceBundle != null && resourceBundle.containsKey(key);
    }

    public static @NotNull String message(@NotNull ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
        String value = messageOrNull(bundle, key, params);
        return value == null ? key : value;
    }

    public static @Nullable String messageOrNull(@NotNull ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
        return messageOrDefault(bundle, key, null, params);
    }

    public static @Nullable String messageOrDefault(@Nullable ResourceBundle bundle, @NotNull String key,
                                                    @Nullable String defaultValue, Object @NotNull ... params) {
        if (bundle == null || !bundle.containsKey(key)) return defaultValue;
        return format(bundle.getString(key), params);
    }

    static @NotNull String format(@NotNull String value, Object @NotNull ... params) {
        return params.length == 0 ? value : new MessageFormat(value, Locale.getDefault()).format(params);
    }
}
