/*
 * Single-element type migration dialog that keeps the type annotations of the migrated element
 * when the user enters a new type. When the element's type carries annotations, the constructor
 * fills the type editor with the unannotated text and keeps the editor's code fragment.
 * getMigrationType then puts the original annotations back unless the user typed their own. When a
 * ChangeTypeService exists for the first root, the editor gets a property-specific label and the
 * migration goes to that service instead of the standard refactoring processor. The preview button
 * is hidden.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeCodeFragment;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.typeMigration.TypeMigrationLabeler;
import com.intellij.refactoring.typeMigration.ui.TypeMigrationDialog;
import com.intellij.ui.EditorComboBox;

import java.awt.GridBagConstraints;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeTypeMigrationDialog extends TypeMigrationDialog.SingleElement {
    private static final Logger LOG = Logger.getInstance(
            AttributeTypeMigrationDialog.class);

    /**
     * Set only by the constructor for annotated root types; while it is null, getMigrationType
     * falls back to the inherited behaviour.
     */
    private PsiTypeCodeFragment myTypeCodeFragment;

    public AttributeTypeMigrationDialog(@NotNull Project project, @NotNull PsiElement[] roots) {
        super(project, roots);
        PsiType rootType = TypeMigrationLabeler.getElementType(myRoots[0]);
        if (rootType == null) {
            return;
        }
        String text = rootType.getCanonicalText();
        // Canonical text with and without annotations is the same when the type has no
        // annotations, so there is nothing to preserve and the default editor stays as it is.
        if (text.equals(rootType.getCanonicalText(true))) {
            return;
        }
        // The prefill needs the editor's document, which is only read through an EditorComboBox;
        // any other component leaves the fragment null.
        if (!(getPreferredFocusedComponent() instanceof EditorComboBox)) {
            return;
        }
        EditorComboBox myToTypeEditor  = (EditorComboBox) getPreferredFocusedComponent();
        Document document = myToTypeEditor.getDocument();
        PsiDocumentManager documentManager =
                PsiDocumentManager.getInstance(project);
        this.myTypeCodeFragment = (PsiTypeCodeFragment) documentManager.getPsiFile(document);
        // History and visible text both get the unannotated form, so the user edits the bare type.
        myToTypeEditor.setHistory(new String[] {text});
        myToTypeEditor.setText(text);
    }

    @Nullable
    @Override
    public PsiType getMigrationType() {
        if (myTypeCodeFragment == null) {
            return super.getMigrationType();
        }
        try {
            PsiType rootType = TypeMigrationLabeler.getElementType(myRoots[0]);
            PsiType migrationType = myTypeCodeFragment.getType();
            if (rootType == null) {
                return migrationType;
            }
            // Annotations typed by the user take precedence; the root's annotations are added only
            // to a bare type, and only when the root has some.
            if (migrationType.getAnnotations().length != 0) {
                return migrationType;
            }
            if (rootType.getAnnotations().length == 0) {
                return migrationType;
            }
            return migrationType
                    .annotate(rootType.getAnnotationProvider());
        } catch (PsiTypeCodeFragment.TypeSyntaxException | PsiTypeCodeFragment.NoTypeException e) {
            LOG.debug(e);
        }
        return null;
    }

    @Override
    protected void appendMigrationTypeEditor(JPanel panel, GridBagConstraints gc) {
        // An empty root array or a missing service falls through to the standard editor below.
        PsiElement psiElement = Arrays.stream(myRoots).findFirst().orElse(null);
        if (psiElement != null) {
            ChangeTypeService changeTypeService = ChangeTypeService.Companion.getInstance(psiElement);
            if (changeTypeService != null) {
                String typeText = changeTypeService.getDeclarationName(psiElement);
                // The label is built from the resource bundle and the declaration name from the
                // service, and the preferred focused component is placed after it with the same
                // constraints.
                panel.add(new JLabel(EntityResourceBundle.message("type.migration.label", "type of property", typeText)),
                        gc);
                panel.add(getPreferredFocusedComponent(), gc);
                return;
            }
        }
        super.appendMigrationTypeEditor(panel, gc);
    }

    @Override
    protected boolean hasPreviewButton() {
        return false;
    }

    @Override
    protected void invokeRefactoring(BaseRefactoringProcessor processor) {
        // An empty root array makes this do nothing.
        PsiElement psiElement = Arrays.stream(myRoots).findFirst().orElse(null);
        if (psiElement != null) {
            ChangeTypeService changeTypeService = ChangeTypeService.Companion.getInstance(psiElement);
            // On either path, the dialog closes with exit code 0 once the refactoring reports
            // successful preparation.
            Runnable prepareSuccessfulCallback = () -> close(0);
            if (changeTypeService == null) {
                processor.setPrepareSuccessfulSwingThreadCallback(prepareSuccessfulCallback);
                processor.setPreviewUsages(this.isPreviewUsages());
                processor.run();
            } else {
                // The service gets the type from getMigrationType, with any restored annotations,
                // and searches the whole project scope.
                changeTypeService.migrateType(psiElement, this.getMigrationType(), GlobalSearchScope.projectScope(psiElement.getProject()),
                        prepareSuccessfulCallback);
            }
        }
    }
}
