// Stand-in for the IntelliJ Platform's CommonJavaFragments: the JRE fragment of a Java run configuration editor.
package com.intellij.execution.ui;

import com.intellij.execution.JavaRunConfigurationBase;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import org.jetbrains.annotations.NotNull;

public final class CommonJavaFragments {
    private CommonJavaFragments() { }

    /** A JRE home field; empty runs the default JRE. */
    public static <S extends JavaRunConfigurationBase> @NotNull SettingsEditorFragment<S, TextFieldWithBrowseButton> createJrePath(@NotNull DefaultJreSelector defaultJre) {
        // This is a plain text field, where the platform's fragment uses a JRE combo box that
        // lists the known JDKs.
        TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
        field.getTextField().setToolTipText("Default: " + defaultJre.getDescriptionString());
        return new SettingsEditorFragment<>("jrePath", "JRE", "Java", field,
            (s, c) -> c.setText(s.isAlternativeJrePathEnabled() && s.getAlternativeJrePath() != null ? s.getAlternativeJrePath() : ""),
            (s, c) -> {
                String path = c.getText().trim();
                s.setAlternativeJrePathEnabled(!path.isEmpty());
                s.setAlternativeJrePath(path.isEmpty() ? null : path);
            },
            s -> true);
    }
}
