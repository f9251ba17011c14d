// Stand-in for the IntelliJ Platform's TypeMigrationDialog: asks for the new type of declarations and runs the type migration.
package com.intellij.refactoring.typeMigration.ui;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;
import com.intellij.refactoring.typeMigration.TypeMigrationLabeler;
import com.intellij.refactoring.typeMigration.TypeMigrationProcessor;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.ui.EditorComboBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public abstract class TypeMigrationDialog extends RefactoringDialog {
    protected final PsiElement[] myRoots;

    protected TypeMigrationDialog(@NotNull Project project, PsiElement @NotNull [] roots) {
        super(project, true);
        myRoots = roots;
        setTitle("Type Migration");
    }

    /** The type to migrate to; null where none is given. */
    public abstract @Nullable PsiType getMigrationType();

    protected void appendMigrationTypeEditor(JPanel panel, GridBagConstraints gc) {
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0);
        appendMigrationTypeEditor(panel, gc);
        return panel;
    }

    @Override
    protected void doAction() {
        PsiType type = getMigrationType();
        if (type == null) return;
        invokeRefactoring(new TypeMigrationProcessor(myProject, myRoots, type));
    }

    /** The dialog for one declaration: an editable combo box holds the type's text. */
    public static class SingleElement extends TypeMigrationDialog {
        private final EditorComboBox myTypeEditor;

        public SingleElement(@NotNull Project project, PsiElement @NotNull [] roots) {
            super(project, roots);
            PsiType type = TypeMigrationLabeler.getElementType(roots[0]);
            myTypeEditor = new EditorComboBox(type == null ? "" : type.getCanonicalText());
            init();
        }

        @Override
        public @Nullable JComponent getPreferredFocusedComponent() {
            return myTypeEditor;
        }

        @Override
        public @Nullable PsiType getMigrationType() {
            String text = myTypeEditor.getText().trim();
            if (text.isEmpty()) return null;
            try {
                return JavaPsiFacade.getElementFactory(myProject).createTypeFromText(text, myRoots[0]);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void appendMigrationTypeEditor(JPanel panel, GridBagConstraints gc) {
            panel.add(new JLabel("Migrate type to:"), gc);
            panel.add(myTypeEditor, gc);
        }
    }
}
