// Stand-in for the IntelliJ Platform's JavaSettingsEditorBase: the fragment editor of a Java run (module, VM options, working directory, environment).
package com.intellij.execution.application;

import com.intellij.execution.JavaRunConfigurationBase;
import com.intellij.execution.ui.CommonParameterFragments;
import com.intellij.execution.ui.FragmentedSettingsEditor;
import com.intellij.execution.ui.ModuleClasspathCombo;
import com.intellij.execution.ui.SettingsEditorFragment;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JavaSettingsEditorBase<Settings extends JavaRunConfigurationBase> extends FragmentedSettingsEditor<Settings> {
    private final Settings myConfiguration;
    private final Project myProject;

    public JavaSettingsEditorBase(@NotNull Settings runConfiguration) {
        myConfiguration = runConfiguration;
        myProject = runConfiguration.getProject();
    }

    protected final @NotNull Project getProject() { return myProject; }

    /** A template configuration (one with no name yet) is edited as default settings. */
    protected boolean isDefaultSettings() { return myConfiguration.getName().isEmpty(); }

    @Override
    protected Collection<SettingsEditorFragment<Settings, ?>> createFragments() {
        // Builds only the module classpath, VM options, common and run-kind fragments, while the
        // platform's editor also adds ones such as JRE and command-line shortening.
        List<SettingsEditorFragment<Settings, ?>> fragments = new ArrayList<>();
        ModuleClasspathCombo combo = new ModuleClasspathCombo();
        SettingsEditorFragment<Settings, ModuleClasspathCombo> moduleClasspath = new SettingsEditorFragment<>("module.classpath",
            "Use classpath of module", "Java", combo, (s, c) -> c.reset(s.getProject(), s.getConfigurationModule().getModule()),
            (s, c) -> s.setModule(c.getSelectedModule()), s -> true);
        fragments.add(moduleClasspath);
        JTextField vmOptions = new JTextField();
        CommonParameterFragments.setMonospaced(vmOptions);
        fragments.add(new SettingsEditorFragment<>("vmParameters", "VM options", "Java", vmOptions,
            (s, c) -> c.setText(s.getVMParameters() == null ? "" : s.getVMParameters()),
            (s, c) -> s.setVMParameters(c.getText().isBlank() ? null : c.getText()), s -> true));
        CommonParameterFragments<Settings> common = new CommonParameterFragments<>(myProject);
        fragments.addAll(common.getFragments());
        customizeFragments(fragments, moduleClasspath, common);
        return fragments;
    }

    /** Adds the fragments of the kind of run; here the program arguments. */
    protected void customizeFragments(List<SettingsEditorFragment<Settings, ?>> fragments,
                                      SettingsEditorFragment<Settings, ModuleClasspathCombo> moduleClasspath,
                                      CommonParameterFragments<Settings> commonParameterFragments) {
        fragments.add(commonParameterFragments.programArguments());
    }

    /** The class path is passed on the command line as it is: the only choice offered. */
    protected @NotNull SettingsEditorFragment<Settings, ?> createShortenClasspath(@NotNull ModuleClasspathCombo classpathCombo,
                                                                                 @NotNull SettingsEditorFragment<Settings, ?> jrePath, boolean productionOnly) {
        JComboBox<String> combo = new JComboBox<>(new String[]{"none"});
        // Reset and apply do nothing here, and jrePath and productionOnly are ignored, unlike the
        // platform's fragment, which stores the choice in the run.
        return new SettingsEditorFragment<>("shorten.command.line", "Shorten command line", "Java", combo, (s, c) -> { }, (s, c) -> { },
            s -> true);
    }
}
