// Stand-in for the IntelliJ Platform's EnvironmentVariablesTextFieldWithBrowseButton: environment variables as "A=1;B=2" text, edited in a table dialog.
package com.intellij.execution.configuration;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class EnvironmentVariablesTextFieldWithBrowseButton extends TextFieldWithBrowseButton {
    private boolean myPassParentEnvs = true;

    public EnvironmentVariablesTextFieldWithBrowseButton() {
        addActionListener(e -> createDialog().show());
    }

    protected @NotNull EnvironmentVariablesDialog createDialog() { return new EnvironmentVariablesDialog(this); }

    /** The variables typed in the field: ';'-separated name=value pairs. */
    public @NotNull Map<String, String> getEnvs() {
        Map<String, String> envs = new LinkedHashMap<>();
        // Splits on every ';' with no unescaping, so a value holding ';' is cut apart, unlike the
        // platform's field, which escapes such characters.
        for (String pair : getText().split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) envs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
        }
        return envs;
    }

    public void setEnvs(@NotNull Map<String, String> envs) {
        StringJoiner text = new StringJoiner(";");
        envs.forEach((k, v) -> text.add(k + "=" + v));
        setText(text.toString());
    }

    public boolean isPassParentEnvs() { return myPassParentEnvs; }

    public void setPassParentEnvs(boolean passParentEnvs) { myPassParentEnvs = passParentEnvs; }
}
