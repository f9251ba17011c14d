/*
 * Field action, registered under the id changeType, that opens a type-migration dialog for the
 * Java field backing the attribute shown in the form. It reads the attribute name at click time.
 * On a later event-dispatch cycle it finds the entity's PsiClass through EntitySearch and looks up
 * the field by name. If the IntelliJ type-migration utility accepts the field, it shows
 * AttributeTypeMigrationDialog.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.attr.AttributeTypeMigrationDialog;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.typeMigration.Util;
import com.intellij.refactoring.typeMigration.ui.TypeMigrationDialog;

import org.jetbrains.annotations.NotNull;

public class ChangeTypeAction extends SFieldWithActions.FieldAction {
    private static final Logger log = Logger.getInstance(ChangeTypeAction.class);
    public static final String ID = "changeType";

    private final Project project;
    private final EntitySearch entitySearch;
    private final JpaAttributeForm props;
    private final EntityModel entity;

    public ChangeTypeAction(Project project, JpaAttributeForm props, EntityModel entity) {
        super(ID, EntityResourceBundle.message("AttributePropertiesPanel.smartRefactoring"), AllIcons.Actions.Edit);
        this.project = project;
        this.entitySearch = EntitySearch.getInstance(project);
        this.props = props;
        this.entity = entity;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Object attrName = props.getPropertyValue("name");
        // A missing or non-string name leaves no field to look up, so the click does nothing.
        if (!(attrName instanceof String)) {
            return;
        }
        Application application = ApplicationManager.getApplication();
        // The lookup is deferred with invokeLater; the name captured above is used even if the
        // form changes before it runs.
        application.invokeLater(() -> {
            PsiClass entityClass = entitySearch.findEntityPsiClass(entity);
            if (entityClass == null) {
                log.warn("PisClass of entity '" + entity.getFqn() + "' not found: ");
                return;
            }
            final PsiFile containingFile = entityClass.getContainingFile();
            // An entity class without a containing file is logged and skipped.
            if (containingFile == null) {
                log.warn("Containing file is null for: " + entityClass.getQualifiedName());
                return;
            }

            // false limits the search to fields declared in the entity class itself, not inherited
            // ones; no match ends the action silently.
            final PsiField fieldByName = entityClass.findFieldByName(((String) attrName), false);
            if (fieldByName == null) return;
            PsiElement[] toMigrate = new PsiElement[]{fieldByName};
            // Elements rejected by Util.canBeMigrated open no dialog.
            if (Util.canBeMigrated(toMigrate)) {
                final TypeMigrationDialog dialog = new AttributeTypeMigrationDialog(project, toMigrate);
                application.invokeAndWait(dialog::show);
            }
        });
    }
}
