// Stand-in for the IntelliJ Platform's SingleConfigurationConfigurable: edits one run configuration (its name and its own editor).
package com.intellij.execution.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public final class SingleConfigurationConfigurable<Config extends RunConfiguration> implements Configurable {
    private final RunnerAndConfigurationSettings mySettings;
    private final Executor myExecutor;
    private final SettingsEditor<Config> myEditor;
    private final JTextField myNameField = new JTextField();
    private JPanel myPanel;

    @SuppressWarnings("unchecked")
    private SingleConfigurationConfigurable(@NotNull RunnerAndConfigurationSettings settings, @Nullable Executor executor) {
        mySettings = settings;
        myExecutor = executor;
        myEditor = (SettingsEditor<Config>) settings.getConfiguration().getConfigurationEditor();
    }

    public static @NotNull SingleConfigurationConfigurable<RunConfiguration> editSettings(
            @NotNull RunnerAndConfigurationSettings settings, @Nullable Executor executor) {
        SingleConfigurationConfigurable<RunConfiguration> configurable = new SingleConfigurationConfigurable<>(settings, executor);
        configurable.reset();
        return configurable;
    }

    public @NotNull RunnerAndConfigurationSettings getSettings() { return mySettings; }

    public @Nullable Executor getExecutor() { return myExecutor; }

    @Override
    public @NotNull String getDisplayName() { return mySettings.getName(); }

    @Override
    public @Nullable JComponent createComponent() {
        if (myPanel == null) {
            myPanel = new JPanel(new BorderLayout(0, 8));
            JPanel name = new JPanel(new BorderLayout(8, 0));
            name.add(new JLabel("Name:"), BorderLayout.WEST);
            name.add(myNameField, BorderLayout.CENTER);
            myPanel.add(name, BorderLayout.NORTH);
            myPanel.add(myEditor.getComponent(), BorderLayout.CENTER);
        }
        return myPanel;
    }

    @Override
    public boolean isModified() { return true; }

    @Override
    @SuppressWarnings("unchecked")
    public void apply() throws ConfigurationException {
        myEditor.applyTo((Config) mySettings.getConfiguration());
        if (!myNameField.getText().isBlank()) mySettings.setName(myNameField.getText().trim());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void reset() {
        myNameField.setText(mySettings.getName());
        myEditor.resetFrom((Config) mySettings.getConfiguration());
    }

    @Override
    public void disposeUIResources() { myEditor.dispose(); }
}
