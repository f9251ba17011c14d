/*
 * Inspector editor that shows an attribute's type in a read-only field with two icon buttons. One
 * navigates to the class of the type. The other opens a type migration dialog and reports the
 * chosen type back to the row. Both actions look up the PSI member through the current row's model
 * when they run, and do nothing if there is none.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor;
import com.telsaria.ampjpb.ui.entity.attr.AttributeTypeMigrationDialog;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.TypeAttributeItem;
import com.telsaria.ampjpb.util.AttributeUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiType;
import com.intellij.ui.components.fields.ExtendableTextComponent;
import com.intellij.ui.components.fields.ExtendableTextField;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class JpaMemberReturnTypeEditor extends TextFieldEditor<ExtendableTextField> {
    public JpaMemberReturnTypeEditor(@Nullable Project project) {
        super(project);
    }

    @Override
    protected ExtendableTextField createEditorComponent() {
        // Typing is disabled, so the type changes only through the migration dialog.
        ExtendableTextField textField = new ExtendableTextField();
        textField.setEditable(false);
        textField.addExtension(ExtendableTextComponent.Extension.create(AllIcons.Actions.Forward,
                "Go to class", this::goToAction));
        textField.addExtension(ExtendableTextComponent.Extension.create(AllIcons.General.Inline_edit,
                AllIcons.General.Inline_edit_hovered, "Rename", this::renameAction));
        return textField;
    }

    /**
     * Returns null when no row is set, when the model has no PSI element, or when that element is
     * not a PsiMember.
     */
    @Nullable
    private PsiMember getPsiMember() {
        return Optional.ofNullable((InspectorModelItem<?, ?>) myPropertyItem)
                .map(InspectorModelItem::getModel)
                .map(InspectorModel::getPsiElement)
                .filter(el -> el instanceof PsiMember)
                .map(el -> ((PsiMember) el))
                .orElse(null);
    }

    private void goToAction() {
        ApplicationManager.getApplication().invokeLater(() -> {
            PsiMember psiMember = getPsiMember();
            PsiType returnType = psiMember == null
                    ? null
                    : AttributeUtil.getMemberType(psiMember);

            // For a parameterized type, the first type argument is the target. So List<Order> goes
            // to Order, and Map<K,V> goes to K. Otherwise the raw type is used. A wildcard or
            // array argument is not a PsiClassType and ends the action.
            if (returnType instanceof PsiClassType returnClassType) {
                PsiType targetType;
                if (returnClassType.getParameterCount() > 0) {
                    targetType = returnClassType.getParameters()[0];
                } else {
                    targetType = returnClassType.rawType();
                }
                if (!(targetType instanceof PsiClassType)) return;

                PsiClass resolvedClass = ((PsiClassType) targetType).resolve();
                // resolve returns null when the class cannot be found, and then nothing happens.
                // navigate(false) opens the class without requesting focus.
                if (resolvedClass != null) {
                    resolvedClass.navigate(false);
                }
            }
        });
    }

    /**
     * Deferred with invokeLater so it runs after the click. The dialog is shown through
     * invokeAndWait, so getMigrationType is read only after show has returned. A null type means
     * none was chosen.
     */
    private void renameAction() {
        Application application = ApplicationManager.getApplication();
        application.invokeLater(
                () -> {
                    PsiMember psiMember = getPsiMember();
                    if (psiMember == null) return;
                    // The dialog works on the member's navigation element rather than on the
                    // member object itself.
                    PsiElement[] toMigrate = new PsiElement[]{psiMember.getNavigationElement()};
                    AttributeTypeMigrationDialog dialog = new AttributeTypeMigrationDialog(project, toMigrate);
                    application.invokeAndWait(dialog::show);
                    PsiType migrationType = dialog.getMigrationType();
                    // Only TypeAttributeItem rows are told about the new type, as its canonical
                    // text, for example "java.util.List<java.lang.String>".
                    if (migrationType != null && myPropertyItem instanceof TypeAttributeItem) {
                        ((TypeAttributeItem) myPropertyItem).refactoringDone(migrationType.getCanonicalText());
                    }

                }
        );
    }
}
