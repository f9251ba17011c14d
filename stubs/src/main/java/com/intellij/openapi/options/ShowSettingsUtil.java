// Stand-in for the IntelliJ Platform's ShowSettingsUtil: shows a settings page in a dialog of its own.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ShowSettingsUtil {
    private final List<Function<Project, List<Configurable>>> sources = new ArrayList<>();

    public static @NotNull ShowSettingsUtil getInstance() {
        return ApplicationManager.getApplication().getService(ShowSettingsUtil.class);
    }

    /** The host's way in: where the settings pages of a project come from. */
    public void addConfigurableSource(@NotNull Function<Project, List<Configurable>> source) {
        sources.add(source);
    }

    private @Nullable Configurable find(@Nullable Project project, @NotNull java.util.function.Predicate<Configurable> predicate) {
        for (Function<Project, List<Configurable>> source : sources) {
            for (Configurable configurable : source.apply(project)) {
                if (predicate.test(configurable)) return configurable;
            }
        }
        return null;
    }

    public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> configurableClass) {
        Configurable configurable = find(project, configurableClass::isInstance);
        if (configurable != null) editConfigurable(project, configurable);
    }

    public void showSettingsDialog(@Nullable Project project, @NotNull String nameToSelect) {
        Configurable configurable = find(project, c -> c.getDisplayName().equals(nameToSelect)
                || (c instanceof SearchableConfigurable && ((SearchableConfigurable) c).getId().equals(nameToSelect)));
        if (configurable != null) editConfigurable(project, configurable);
    }

    /** Shows the page in a modal dialog; OK applies it. Without a display nothing is shown and false returned. */
    public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
        if (java.awt.GraphicsEnvironment.isHeadless()) return false;
        configurable.reset();
        javax.swing.JComponent component = configurable.createComponent();
        try {
            while (true) {
                int answer = javax.swing.JOptionPane.showConfirmDialog(null, component, configurable.getDisplayName(),
                        javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE);
                if (answer != javax.swing.JOptionPane.OK_OPTION) return false;
                try {
                    configurable.apply();
                    return true;
                } catch (ConfigurationException e) {
                    javax.swing.JOptionPane.showMessageDialog(null, e.getMessage(), e.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        } finally {
            configurable.disposeUIResources();
        }
    }
}
