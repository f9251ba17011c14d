// Stand-in for the IntelliJ Platform's ShowSettingsUtil: shows a registered settings page (project or application) in a dialog of its own.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ShowSettingsUtil {
    private static final ExtensionPointName<Object> PROJECT_CONFIGURABLE = ExtensionPointName.create("com.intellij.projectConfigurable");
    private static final ExtensionPointName<Object> APPLICATION_CONFIGURABLE = ExtensionPointName.create("com.intellij.applicationConfigurable");

    public static @NotNull ShowSettingsUtil getInstance() {
        return ApplicationManager.getApplication().getService(ShowSettingsUtil.class);
    }

    /** The pages registered in the host's settings points: the project's, then the application's. */
    private @Nullable Configurable find(@Nullable Project project, @NotNull java.util.function.Predicate<Configurable> predicate) {
        List<Object> pages = new ArrayList<>();
        if (project != null) pages.addAll(PROJECT_CONFIGURABLE.getExtensionList(project));
        pages.addAll(APPLICATION_CONFIGURABLE.getExtensionList());
        for (Object page : pages) {
            if (page instanceof Configurable configurable && predicate.test(configurable)) return configurable;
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
