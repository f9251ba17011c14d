/*
 * Provides a field action, registered under the renameAttribute id with an edit icon, that starts
 * the IDE's rename refactoring for the Java field backing the edited attribute. The attribute's
 * current name from the form is matched against the fields declared in the entity class, which is
 * resolved through a smart pointer. The standard rename handler is then opened on that field.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.refactoring.rename.PsiElementRenameHandler;

import org.jetbrains.annotations.NotNull;

public class RenameAttributeAction extends SFieldWithActions.FieldAction {

  private static final Logger log = Logger.getInstance(RenameAttributeAction.class);

  public static final String ID = "renameAttribute";
  private final Project project;
  private final JpaAttributeForm props;
  private final SmartPsiElementPointer<PsiClass> entityPsiPointer;

  public RenameAttributeAction(Project project,
                               JpaAttributeForm props,
                               SmartPsiElementPointer<PsiClass> entityPsiPointer) {
    super(ID, EntityResourceBundle.message("AttributePropertiesPanel.renameAttribute"), AllIcons.Actions.Edit);
    this.project = project;
    this.props = props;
    this.entityPsiPointer = entityPsiPointer;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // The work is deferred to a later event-dispatch turn, so the name is read from the form at
    // that point rather than at the moment of the click.
    ApplicationManager.getApplication().invokeLater(() -> {
      String currentValue = (String) props.getPropertyValue("name");

      PsiClass entityClass = entityPsiPointer.getElement();
      // The pointer yields null once the class can no longer be resolved, and the action then does
      // nothing.
      if (entityClass == null) return;

      PsiFile containingFile = entityClass.getContainingFile();
      if (containingFile == null) {
        log.warn("Containing file is null for: " + entityClass.getQualifiedName());
        return;
      }

      // Only fields declared directly in this class are searched, not inherited ones. A name with
      // no matching field is logged and ignored.
      PsiField fieldByName = entityClass.findFieldByName(currentValue, false);
      if (fieldByName == null) {
        log.warn(String.format("Field '%s' of class '%s' not found", currentValue, entityClass.getQualifiedName()));
        return;
      }

      // The rename handler gets the entity class as its context element and no data context.
      ApplicationManager.getApplication().invokeAndWait(() ->
          PsiElementRenameHandler.invoke(fieldByName, project, entityClass, null));
    });
  }
}
