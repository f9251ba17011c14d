// Stand-in for the IntelliJ Platform's PluginUtil: which plug-in a throwable comes from, by the first frame of a
// plug-in's own classes (the stand-in host loads every plug-in with one class loader).
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PluginUtil {
    private static final String[] HOST_PACKAGES = {"com.intellij.", "org.jetbrains.", "java.", "javax.", "jdk.", "sun.", "kotlin.", "kotlinx."};

    public static @NotNull PluginUtil getInstance() {
        return ApplicationManager.getApplication().getService(PluginUtil.class);
    }

    public @Nullable PluginId findPluginId(@NotNull Throwable t) {
        for (StackTraceElement frame : t.getStackTrace()) {
            String className = frame.getClassName();
            boolean host = false;
            for (String prefix : HOST_PACKAGES) host |= className.startsWith(prefix);
            if (host) continue;
            for (IdeaPluginDescriptor plugin : PluginManagerCore.getPlugins()) {
                ClassLoader loader = plugin.getPluginClassLoader();
                if (loader == null) continue;
                try {
                    if (Class.forName(className, false, loader).getClassLoader() == loader) return plugin.getPluginId();
                } catch (ClassNotFoundException | LinkageError ignored) {
                }
            }
        }
        return null;
    }
}
