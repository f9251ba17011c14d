/*
 * Inspector editor for the class name of a JPA class. It shows a read-only field whose inline-edit
 * button starts the IDE rename refactoring on the PsiClass behind the current row. A click does
 * nothing unless the row's model is a JpaClassInspectorModel whose class exists and lies in a
 * file.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.JpaClassInspectorModel;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.rename.PsiElementRenameHandler;

import javax.swing.Icon;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JpaClassNameEditor extends TextFieldEditor<TextFieldWithBrowseButton> {

    public JpaClassNameEditor(@Nullable Project project) {
        super(project);
    }

    /**
     * Adds nothing to the superclass. The model is read from myPropertyItem at click time rather
     * than being cached here.
     */
    @Override
    public void setProperty(@NotNull InspectorModelItem<?, ?> propertyItem) {
        super.setProperty(propertyItem);
    }

    @Override
    protected TextFieldWithBrowseButton createEditorComponent() {
        return new ClassNameField();
    }

    private class ClassNameField extends TextFieldWithBrowseButton {

        /**
         * Typing is disabled, so the class name changes only through the rename refactoring, which
         * also updates references to the class.
         */
        public ClassNameField() {
            super(null, ParentDisposable.getInstance(project));
            addActionListener(e -> editClassName());
            ((JTextField) getChildComponent()).setEditable(false);
        }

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
            return EntityResourceBundle.message("EntityPropertiesPanel.renameClass");
        }

        /**
         * Stops quietly if the model is not a JPA class model or has no class, and logs a warning
         * if the class has no containing file. The class itself is passed as the rename's context
         * element.
         */
        private void editClassName() {
            InspectorModel model = ((InspectorModelItem<?, ?>) myPropertyItem).getModel();
            if (!(model instanceof JpaClassInspectorModel jpaClassInspectorModel)) {
                return;
            }
            PsiClass entityClass = jpaClassInspectorModel.getPsiClass();
            if (entityClass == null) return;
            PsiFile containingFile = entityClass.getContainingFile();
            if (containingFile == null) {
                Logger.getInstance(JpaClassNameEditor.class).warn("Containing file is null for: " + entityClass.getQualifiedName());
                return;
            }

            // invokeAndWait runs the rename on the event dispatch thread and returns only after
            // the handler has returned. A click listener already runs on that thread, where the
            // task runs directly.
            ApplicationManager.getApplication().invokeAndWait(() -> {
                PsiElementRenameHandler.invoke(entityClass, project, entityClass, null);
            });
        }
    }
}
