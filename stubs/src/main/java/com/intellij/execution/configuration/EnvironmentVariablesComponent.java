// Stand-in for the IntelliJ Platform's EnvironmentVariablesComponent: a labelled environment variables field read from and written to a run.
package com.intellij.execution.configuration;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class EnvironmentVariablesComponent extends LabeledComponent<TextFieldWithBrowseButton> {
    private final EnvironmentVariablesTextFieldWithBrowseButton myField;

    public EnvironmentVariablesComponent() {
        myField = createBrowseComponent();
        setComponent(myField);
        setText("Environment variables:");
    }

    protected @NotNull EnvironmentVariablesTextFieldWithBrowseButton createBrowseComponent() { return new EnvironmentVariablesTextFieldWithBrowseButton(); }

    public @NotNull Map<String, String> getEnvs() { return myField.getEnvs(); }

    public void setEnvs(@NotNull Map<String, String> envs) { myField.setEnvs(envs); }

    public boolean isPassParentEnvs() { return myField.isPassParentEnvs(); }

    public void setPassParentEnvs(boolean passParentEnvs) { myField.setPassParentEnvs(passParentEnvs); }

    public void reset(@NotNull CommonProgramRunConfigurationParameters settings) {
        setEnvs(settings.getEnvs());
        setPassParentEnvs(settings.isPassParentEnvs());
    }

    public void apply(@NotNull CommonProgramRunConfigurationParameters settings) {
        settings.setEnvs(getEnvs());
        settings.setPassParentEnvs(isPassParentEnvs());
    }
}
