/*
 * An inspector editor for the package of a JPA entity class. Its text field cannot be typed into,
 * and its inline-edit button opens the IDE rename refactoring dialog for that package.
 * createEditorComponent builds the inner PackageNameField, which reads myPropertyItem and project
 * from the enclosing editor only when the button is clicked. A click first resolves the package
 * and directory through slowOrNonBlocking. It then creates and shows the rename dialog on the UI
 * thread within a write-intent read action. The click does nothing unless the item's model is a
 * JpaClassInspectorModel with a non-null class.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor;
import com.telsaria.ampintellij.util.SlowOperationUtilsKt;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.JpaClassInspectorModel;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteIntentReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.refactoring.rename.RenamePsiElementProcessorBase;
import com.intellij.refactoring.rename.RenameRefactoringDialog;

import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Package Name editor
 */
public class JpaPackageNameEditor extends TextFieldEditor<TextFieldWithBrowseButton> {

    public JpaPackageNameEditor(@Nullable Project project) {
        super(project);
    }

    @Override
    protected TextFieldWithBrowseButton createEditorComponent() {
        return new PackageNameField();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setProperty(@NotNull InspectorModelItem<?, ?> propertyItem) {
        super.setProperty(propertyItem);
    }

    private class PackageNameField extends TextFieldWithBrowseButton {

        public PackageNameField() {
            // The field's lifetime is tied to the ParentDisposable instance for the enclosing
            // editor's project.
            super(null, ParentDisposable.getInstance(project));
            addActionListener(e -> editPackageName());
            ((JTextField) getChildComponent()).setEditable(false);
        }

        /**
         * The inline-edit icons and tooltip replace the default browse look, so the button reads
         * as an edit action.
         */
        @Override
        protected @NotNull Icon getDefaultIcon() {
            return AllIcons.General.Inline_edit;
        }

        @Override
        protected @NotNull Icon getHoveredIcon() {
            return AllIcons.General.Inline_edit_hovered;
        }

        @Override
        protected @NotNull String getIconTooltip() {
            return EntityResourceBundle.message("EntityPropertiesPanel.changePackage");
        }

        private void editPackageName() {
            InspectorModel model = ((InspectorModelItem<?, ?>) myPropertyItem).getModel();
            if (!(model instanceof JpaClassInspectorModel)) {
                return;
            }
            PsiClass entityClass = ((JpaClassInspectorModel) model).getPsiClass();
            if (entityClass == null) {
                return;
            }

            // PSI lookups go through slowOrNonBlocking rather than running directly in the click
            // handler. requireNonNull throws if the class's file has no parent directory.
            Pair<PsiElement, PsiDirectory> target = SlowOperationUtilsKt.slowOrNonBlocking(() -> {
                PsiFile containingFile = entityClass.getContainingFile();
                PsiDirectory targetDir = Objects.requireNonNull(containingFile.getParent());
                // The package is derived from the file's directory, not from the class's declared
                // package text.
                PsiPackage aPackage = JavaDirectoryService.getInstance().getPackageInSources(targetDir);

                // When the directory maps to no package in sources, the class itself becomes the
                // rename target. The directory is returned in both cases for later use in the
                // dialog.
                return Pair.create(aPackage != null ? aPackage : entityClass, targetDir);
            });

            PsiElement renameTarget = target.getFirst();
            PsiDirectory targetDir = target.getSecond();

            // invokeAndWait runs the dialog code on the UI thread and blocks the caller until that
            // runnable returns.
            ApplicationManager.getApplication().invokeAndWait(() -> WriteIntentReadAction.run((Runnable) () -> {
                RenamePsiElementProcessorBase processor = RenamePsiElementProcessorBase.forPsiElement(renameTarget);
                // The processor may swap in a different element to rename; a null result ends the
                // click without any dialog.
                PsiElement substituted = processor.substituteElementToRename(renameTarget, null);
                if (substituted == null) {
                    return;
                }
                // The directory is passed as the name-suggestion context, and no editor is given.
                RenameRefactoringDialog dialog = processor.createDialog(project, substituted, targetDir, null);
                dialog.show();
            }));
        }
    }
}
