// Stand-in for the IntelliJ Platform's SingleConfigurableEditor: a dialog with one settings page; OK applies it.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class SingleConfigurableEditor extends DialogWrapper {
    private final Configurable configurable;
    private JComponent component;

    /**
     * dimensionKey is ignored here; the IntelliJ Platform uses it to remember the dialog's size
     * and place.
     */
    public SingleConfigurableEditor(@Nullable Project project, @NotNull Configurable configurable, @Nullable String dimensionKey,
                                    @NotNull IdeModalityType ideModalityType) {
        super(project, true, ideModalityType);
        this.configurable = configurable;
        setTitle(configurable.getDisplayName());
        init();
    }

    public SingleConfigurableEditor(@Nullable Project project, @NotNull Configurable configurable) {
        this(project, configurable, null, IdeModalityType.IDE);
    }

    public @NotNull Configurable getConfigurable() {
        return configurable;
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        if (component == null) {
            component = configurable.createComponent();
            configurable.reset();
        }
        return component;
    }

    @Override
    protected void doOKAction() {
        try {
            if (configurable.isModified()) configurable.apply();
        } catch (ConfigurationException e) {
            Messages.showErrorDialog(getContentPane(), e.getMessage(), e.getTitle());
            return;
        }
        super.doOKAction();
    }

    @Override
    protected void dispose() {
        configurable.disposeUIResources();
        super.dispose();
    }
}
