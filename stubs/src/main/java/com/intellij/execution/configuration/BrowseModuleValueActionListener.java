// Stand-in for the IntelliJ Platform's BrowseModuleValueActionListener: a browse action that asks for a value and writes it into a text field.
package com.intellij.execution.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.ui.TextAccessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class BrowseModuleValueActionListener<T extends JComponent> implements ActionListener {
    private final Project myProject;
    private TextAccessor myTextAccessor;

    protected BrowseModuleValueActionListener(@NotNull Project project) { myProject = project; }

    public @NotNull Project getProject() { return myProject; }

    public void setTextAccessor(@Nullable TextAccessor accessor) { myTextAccessor = accessor; }

    public String getText() { return myTextAccessor == null ? "" : myTextAccessor.getText(); }

    /** Asks for the value; null when nothing was chosen. */
    protected abstract @Nullable String showDialog();

    @Override
    public void actionPerformed(ActionEvent e) {
        String value = showDialog();
        if (value != null && myTextAccessor != null) myTextAccessor.setText(value);
    }
}
