package com.telsaria.ampjpb.action.creation.entity;

import com.telsaria.ampintellij.msg.MainResourceBundle;
import com.telsaria.ampintellij.ui.structure.StructureKeys;
import com.telsaria.ampjpb.action.JpbElementCreationAction;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection;
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection;
import com.telsaria.ampjpb.util.SearchHelper;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.util.PsiNavigateUtil;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateEntityAction extends JpbElementCreationAction {

    public static final String ID = "com.telsaria.ampjpb.createJpaEntity";

    public CreateEntityAction(final String actionName) {
        super(actionName, AllIcons.Javaee.PersistenceEntity);
    }

    public CreateEntityAction() {
        super(MainResourceBundle.message("jpa.entity"), AllIcons.Javaee.PersistenceEntity);
    }

    public CreateEntityAction(final String text, final Icon icon) {
        super(text, icon);
    }

    @Override
    protected boolean skipLicenseCheck() {
        return true;
    }

    @NotNull
    @Override
    protected PsiElement[] createElements(@NotNull Project project, @NotNull AnActionEvent event, @NotNull PsiDirectory directory) {
        var node = event.getData(StructureKeys.STRUCTURE_NODE);
        var psiDirectory = getDirectoryFromUnit(node, project);
        EntityCreator.EntityCreateResult result = createEntity(project, psiDirectory != null?psiDirectory:directory, null);

        if (result == null) {
            return PsiElement.EMPTY_ARRAY;
        }
        PsiNavigateUtil.navigate(result.entity);

        return result.affectedFiles;
    }

    public PsiDirectory getDirectoryFromUnit(@Nullable NodeDescriptor<?> node, Project project) {
        var searchHelper = SearchHelper.getInstance(project);
        PsiDirectory directoryByPersistenceUnit = null;
        if (node instanceof PersistenceUnitSection) {
            List<String> packages = ((PersistenceUnitSection) node).getPersistenceUnit().getPackages();
            for (String packageFqn : packages) {
                var directoryByPack = searchHelper.findDirectory(packageFqn.replace(".", "/"), GlobalSearchScopesCore.projectProductionScope(project));
                if (directoryByPack != null) {
                    return directoryByPack;
                }
                directoryByPack = searchHelper.findDirectory(packageFqn.replace(".", "/"), GlobalSearchScopesCore.projectTestScope(project));
                if (directoryByPack != null) {
                    return directoryByPack;
                }
            }

        }
        return directoryByPersistenceUnit;
    }

    @Override
    public boolean isNonIdeaViewVisibleAction(@NotNull AnActionEvent event) {
        if (super.isNonIdeaViewVisibleAction(event)) {
            return true;
        }
        return event.getData(StructureKeys.STRUCTURE_NODE) instanceof PersistenceUnitsSection;
    }

    public static @Nullable EntityCreator.EntityCreateResult createEntity(@NotNull Project project, @NotNull PsiDirectory directory, @Nullable String className) {
        return createEntity(project, new EntityCreationDialog(project, directory, className));
    }

    public static @Nullable EntityCreator.EntityCreateResult createEntity(@NotNull Project project, @NotNull EntityCreationDialog dialog) {
        EntityModel entityModel = dialog.showAndGetResult();
        if (entityModel == null) {
            return null;
        }

        return EntityCreator.getInstance(project).create(dialog.getPersistenceFile(), entityModel, dialog.getSelectedDirectory(), dialog.getGenerationLanguage());
    }

}
