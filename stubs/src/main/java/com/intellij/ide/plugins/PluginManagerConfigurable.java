// Stand-in for the IntelliJ Platform's plug-ins settings page: lists the plug-ins the host loaded. The stand-in has
// no plug-in repository, so nothing can be installed or updated from it.
package com.intellij.ide.plugins;

import com.intellij.openapi.options.SearchableConfigurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import java.util.Arrays;
import java.util.Locale;

public class PluginManagerConfigurable implements SearchableConfigurable {
    private String filter = "";

    @Override
    public @NotNull String getId() {
        return "preferences.pluginManager";
    }

    @Override
    public @NotNull String getDisplayName() {
        return "Plugins";
    }

    @Override
    public @Nullable Runnable enableSearch(String option) {
        filter = option == null ? "" : option;
        return null;
    }

    @Override
    public @Nullable JComponent createComponent() {
        String[] names = Arrays.stream(PluginManagerCore.getPlugins())
                .map(p -> p.getName() + (p.getVersion() == null ? "" : " " + p.getVersion()) + (p.isEnabled() ? "" : " (disabled)"))
                .filter(n -> n.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT)))
                .toArray(String[]::new);
        return new JScrollPane(new JList<>(names));
    }

    @Override
    public boolean isModified() {
        // Always false and apply does nothing, since the list has no controls; the platform's page
        // tracks and applies pending enable and disable changes.
        return false;
    }

    @Override
    public void apply() {
    }
}
