// Stand-in for the IntelliJ Platform's CommonParameterFragments: the program-arguments, working-directory, environment and input fragments.
package com.intellij.execution.ui;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.InputRedirectAware;
import com.intellij.execution.configuration.EnvironmentVariablesComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class CommonParameterFragments<Settings extends CommonProgramRunConfigurationParameters> {
    private final Project myProject;
    private final List<SettingsEditorFragment<Settings, ?>> myFragments = new ArrayList<>();

    public CommonParameterFragments(@NotNull Project project) {
        myProject = project;
        TextFieldWithBrowseButton workingDirectory = new TextFieldWithBrowseButton();
        myFragments.add(new SettingsEditorFragment<>("workingDirectory", "Working directory", "Operating System", workingDirectory,
            (s, c) -> c.setText(s.getWorkingDirectory() == null ? "" : s.getWorkingDirectory()),
            (s, c) -> s.setWorkingDirectory(c.getText().isBlank() ? null : c.getText().trim()), s -> true));
        EnvironmentVariablesComponent env = new EnvironmentVariablesComponent();
        SettingsEditorFragment<Settings, EnvironmentVariablesComponent> envFragment = new SettingsEditorFragment<>("environmentVariables",
            "Environment variables", "Operating System", env, (s, c) -> c.reset(s), (s, c) -> c.apply(s), s -> !s.getEnvs().isEmpty());
        envFragment.setCanBeHidden(true);
        myFragments.add(envFragment);
    }

    public @NotNull Project getProject() { return myProject; }

    /** The working directory and environment fragments. */
    public @NotNull List<SettingsEditorFragment<Settings, ?>> getFragments() { return myFragments; }

    public @NotNull SettingsEditorFragment<Settings, JTextField> programArguments() {
        // This is a single-line text field, where the platform's fragment uses an expandable
        // command-line editor.
        JTextField field = new JTextField();
        setMonospaced(field);
        return new SettingsEditorFragment<>("commandLineParameters", "Program arguments", null, field,
            (s, c) -> c.setText(s.getProgramParameters() == null ? "" : s.getProgramParameters()),
            (s, c) -> s.setProgramParameters(c.getText().isBlank() ? null : c.getText()), s -> true);
    }

    /** Standard input read from a file, for runs that can take one. */
    public @NotNull SettingsEditorFragment<Settings, TextFieldWithBrowseButton> createRedirectFragment() {
        TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
        SettingsEditorFragment<Settings, TextFieldWithBrowseButton> fragment = new SettingsEditorFragment<>("redirectInput", "Redirect input from",
            "Operating System", field,
            (s, c) -> c.setText(s instanceof InputRedirectAware r && r.getRedirectInputPath() != null ? r.getRedirectInputPath() : ""),
            (s, c) -> { if (s instanceof InputRedirectAware r) r.setRedirectInputPath(c.getText().isBlank() ? null : c.getText().trim()); },
            s -> s instanceof InputRedirectAware r && r.getRedirectInputPath() != null);
        fragment.setCanBeHidden(true);
        return fragment;
    }

    /** A bold title heading a group of fragments. */
    public static <S> @NotNull SettingsEditorFragment<S, JLabel> createHeader(@NotNull String title) {
        JLabel label = new JLabel(title);
        label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
        SettingsEditorFragment<S, JLabel> header = new SettingsEditorFragment<>("header", title, null, label,
                SettingsEditorFragmentType.HEADER, (s, c) -> {}, (s, c) -> {}, s -> true);
        header.setRemovable(false);
        return header;
    }

    public static void setMonospaced(@NotNull JComponent component) {
        // This uses a plain monospaced font that keeps the current size (12 when the component has
        // no font), where the platform uses the editor's font.
        component.setFont(new Font(Font.MONOSPACED, Font.PLAIN, component.getFont() == null ? 12 : component.getFont().getSize()));
    }
}
