// Stand-in for the IntelliJ Platform's PluginManagerCore: the plug-ins the host loaded, and which are disabled.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginManagerCore {
    public static final PluginId CORE_ID = PluginId.getId("com.intellij");
    public static final PluginId ULTIMATE_PLUGIN_ID = PluginId.getId("com.intellij.modules.ultimate");
    private static final List<IdeaPluginDescriptor> plugins = new CopyOnWriteArrayList<>();
    private static final Set<PluginId> disabled = ConcurrentHashMap.newKeySet();

    private PluginManagerCore() {
    }

    /** The host's way in: a plug-in it loaded (in place of one loaded before with that id). */
    public static void addPlugin(@NotNull PluginDescriptor plugin) {
        plugins.removeIf(loaded -> loaded.getPluginId().equals(plugin.getPluginId()));
        plugins.add(plugin instanceof IdeaPluginDescriptor ? (IdeaPluginDescriptor) plugin : new Loaded(plugin));
    }

    public static IdeaPluginDescriptor @NotNull [] getPlugins() {
        return plugins.toArray(new IdeaPluginDescriptor[0]);
    }

    public static @Nullable IdeaPluginDescriptor getPlugin(@Nullable PluginId id) {
        for (IdeaPluginDescriptor plugin : plugins) {
            if (plugin.getPluginId().equals(id)) return plugin;
        }
        return null;
    }

    public static boolean isPluginInstalled(@NotNull PluginId id) {
        return getPlugin(id) != null;
    }

    /**
     * Only ids disabled through PluginEnabler in this run count here; the platform also reads the
     * disabled list saved on disk.
     */
    public static boolean isDisabled(@NotNull PluginId id) {
        return disabled.contains(id);
    }

    static void setEnabled(@NotNull PluginId id, boolean enabled) {
        if (enabled) disabled.remove(id);
        else disabled.add(id);
    }

    private record Loaded(PluginDescriptor plugin) implements IdeaPluginDescriptor {
        @Override
        public @NotNull PluginId getPluginId() {
            return plugin.getPluginId();
        }

        @Override
        public @Nullable ClassLoader getPluginClassLoader() {
            return plugin.getPluginClassLoader();
        }

        @Override
        public @Nullable String getName() {
            return plugin.getName();
        }

        @Override
        public String getVersion() {
            return plugin.getVersion();
        }

        @Override
        public @Nullable String getVendor() {
            return plugin.getVendor();
        }

        @Override
        public Path getPluginPath() {
            return plugin.getPluginPath();
        }

        @Override
        public boolean isEnabled() {
            return plugin.isEnabled() && !isDisabled(getPluginId());
        }
    }
}
