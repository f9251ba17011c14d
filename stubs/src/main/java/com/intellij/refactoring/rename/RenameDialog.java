// Stand-in for the IntelliJ Platform's RenameDialog: asks for a new name, then renames the element and its usages.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.ui.RefactoringDialog;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RenameDialog extends RefactoringDialog implements RenameRefactoringDialog {
    private final PsiElement element;
    private final JTextField nameField;

    public RenameDialog(Project project, PsiElement element, PsiElement nameSuggestionContext, com.intellij.openapi.editor.Editor editor) {
        super(project, true);
        this.element = element;
        String name = element instanceof PsiNamedElement ? ((PsiNamedElement) element).getName() : "";
        this.nameField = new JTextField(name == null ? "" : name, 30);
        setTitle("Rename");
        init();
    }

    public PsiElement getPsiElement() {
        return element;
    }

    public String getNewName() {
        return nameField.getText().trim();
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.add(new JLabel("Rename to:"), BorderLayout.NORTH);
        panel.add(nameField, BorderLayout.CENTER);
        return panel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return nameField;
    }

    @Override
    protected void doAction() {
        performRename(getNewName());
    }

    @Override
    public void close() {
        close(CANCEL_EXIT_CODE);
    }

    @Override
    public void performRename(String newName) {
        if (newName.isEmpty()) return;
        // Searching comments and text occurrences is always off here, and the name suggestion
        // context and editor go unused, whereas the platform's dialog offers checkboxes for both
        // searches and suggests names.
        invokeRefactoring(new RenameProcessor(myProject, element, newName, false, false));
    }
}
