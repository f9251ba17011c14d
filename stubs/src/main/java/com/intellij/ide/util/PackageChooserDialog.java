// Stand-in for the IntelliJ Platform's PackageChooserDialog: a dialog that picks a package by its qualified name.
package com.intellij.ide.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiPackage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

/**
 * Offers only a text field for the qualified name, where the platform's dialog shows a package
 * tree.
 */
public class PackageChooserDialog extends DialogWrapper {
    private final Project project;
    private final JTextField nameField = new JTextField(40);

    public PackageChooserDialog(@NotNull String title, @NotNull Project project) {
        super(project, true);
        this.project = project;
        setTitle(title);
        init();
    }

    public PackageChooserDialog(@NotNull String title, @NotNull Module module) {
        this(title, module.getProject());
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.add(new JLabel("Package:"), BorderLayout.WEST);
        panel.add(nameField, BorderLayout.CENTER);
        return panel;
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return nameField;
    }

    public void selectPackage(@Nullable String qualifiedName) {
        nameField.setText(qualifiedName == null ? "" : qualifiedName);
    }

    public @Nullable PsiPackage getSelectedPackage() {
        String name = nameField.getText().trim();
        return JavaPsiFacade.getInstance(project).findPackage(name);
    }
}
