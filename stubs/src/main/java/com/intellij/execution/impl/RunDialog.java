// Stand-in for the IntelliJ Platform's RunDialog: edits one run configuration in a modal dialog.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public final class RunDialog {
    private RunDialog() {}

    /** Shows the configuration's editor; on OK its values go into the configuration. True when the user pressed OK. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean editConfiguration(@NotNull Project project, @NotNull RunnerAndConfigurationSettings settings, @NotNull String title) {
        RunConfiguration configuration = settings.getConfiguration();
        // Only the configuration's own editor is shown, with no name field or before-launch tasks,
        // unlike the platform's run dialog.
        SettingsEditor editor = configuration.getConfigurationEditor();
        editor.resetFrom(configuration);
        DialogWrapper dialog = new DialogWrapper(project) {
            {
                setTitle(title);
                init();
            }

            @Override protected JComponent createCenterPanel() { return editor.getComponent(); }
        };
        if (!dialog.showAndGet()) return false;
        try {
            editor.applyTo(configuration);
            return true;
        } catch (ConfigurationException e) {
            Messages.showErrorDialog(project, e.getMessage(), title);
            return false;
        }
    }
}
