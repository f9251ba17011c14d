/*
 * Inspector editor for a JPA attribute's name. It shows a read-only text field with an inline-edit
 * button that starts the IDE rename refactoring on the attribute's PSI member. setProperty must
 * run before the button is clicked, because it stores the attribute the rename acts on.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.psi.PsiMember;
import com.intellij.refactoring.rename.PsiElementRenameHandler;

import javax.swing.Icon;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JpaAttributeNameEditor extends TextFieldEditor<TextFieldWithBrowseButton> {

    /**
     * Set only in setProperty. The cast there assumes the row's model is an EntityAttributePsi,
     * and any other model type fails with a ClassCastException.
     */
    private EntityAttributePsi attribute;

    public JpaAttributeNameEditor(@Nullable Project project) {
        super(project);
    }

    @Override
    public void setProperty(@NotNull InspectorModelItem<?, ?> propertyItem) {
        // The superclass setup runs first, then the attribute is taken from the same property
        // item.
        super.setProperty(propertyItem);

        attribute = (EntityAttributePsi) propertyItem.getModel();
    }

    @Override
    protected TextFieldWithBrowseButton createEditorComponent() {
        return new AttributeNameField();
    }

    private class AttributeNameField extends TextFieldWithBrowseButton {

        /**
         * Typing is disabled, so the name changes only through the rename refactoring, which also
         * updates references to the member.
         */
        public AttributeNameField() {
            super(null, ParentDisposable.getInstance(project));
            // Every press of the field's button triggers renameAttribute.
            addActionListener(e -> renameAttribute());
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
            return EntityResourceBundle.message("AttributePropertiesPanel.renameAttribute");
        }

        /**
         * The rename is deferred with invokeLater so it starts after the click event is handled.
         * The member is read when the deferred task runs, so it reflects the attribute set at that
         * moment. invokeAndWait then runs the rename handler on the event dispatch thread.
         */
        private void renameAttribute() {
            Application application = ApplicationManager.getApplication();
            application.invokeLater(() -> {
                PsiMember attributeMember = attribute.getMember();
                application.invokeAndWait(() -> PsiElementRenameHandler.invoke(attributeMember, project, attributeMember.getContainingFile(), null));
            });
        }
    }
}
