/*
 * Spring Data repository creation action for the IDE. It works out which entity classes the action
 * was invoked on, opens RepositoryCreationDialog with them preselected, and navigates to the first
 * generated file. Entity detection tries three sources in turn: the event's PSI element, a
 * repositories node in the structure tree, and finally the files selected in a project view.
 * customUpdate reuses the same detection to hide the action in popup and inspector places where no
 * entity is in context. It also hides the action in projects that are not Spring Data JPA
 * projects.
 */
package com.telsaria.ampjpb.action.creation.repository;

import com.telsaria.ampintellij.msg.MainResourceBundle;
import com.telsaria.ampintellij.ui.structure.StructureKeys;
import com.telsaria.ampintellij.ui.toolwindow.inspector.PTablePropertiesPanel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation;
import com.telsaria.ampjpb.JpaIcons;
import com.telsaria.ampjpb.action.JpbElementCreationAction;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.pojo.DomainEntityType;
import com.telsaria.ampjpb.pojo.PojoBean;
import com.telsaria.ampjpb.pojo.PojoBeanFactory;
import com.telsaria.ampjpb.pojo.PojoBeanSearch;
import com.telsaria.ampjpb.pojo.PojoBeanUtils;
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaEntitySection;
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.RepositoriesSection;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.SUastUtils;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PsiNavigateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateJpaRepositoryAction
        extends JpbElementCreationAction implements AmplicodeDesignerActionPresentation {

    public static final String ID = "com.telsaria.ampjpb.createJpaRepository";

    public CreateJpaRepositoryAction() {
        super(MainResourceBundle.message("spring.data.jpa.repository"), JpaIcons.SpringData.Repository);
    }

    public CreateJpaRepositoryAction(String text) {
        super(text, JpaIcons.SpringData.Repository);
    }

    /**
     * Overridable hook whose value is handed to the dialog, so the dialog is set up for JPA
     * entities in this class.
     */
    protected DomainEntityType getDomainType() {
        return DomainEntityType.JPA;
    }

    @Override
    protected boolean skipLicenseCheck() {
        return true;
    }

    @Nullable
    @Override
    protected PsiElement[] createElements(@NotNull Project project, @NotNull AnActionEvent event, @NotNull PsiDirectory psiDirectory) {
        // Entities are resolved before the dialog opens so the dialog can be preselected with
        // them; the list may be empty.
        List<PojoBean> selectedEntities = getSelectedEntities(event, project);
        RepositoryCreationDialog dialog = new RepositoryCreationDialog(project, psiDirectory, getDomainType());
        dialog.selectEntities(selectedEntities);
        // Two or more preselected entities switch the dialog to its "Bulk" mode; with zero or one
        // entity it keeps its default mode.
        if (selectedEntities.size() >= 2) {
            dialog.changeMode("Bulk");
        }
        List<PsiFile> repositoryFiles = dialog.showAndGetResult();
        // A null or empty result yields EMPTY_ARRAY. Otherwise the editor navigates to the first
        // created file, and all created files are returned.
        if (repositoryFiles != null && !repositoryFiles.isEmpty()) {
            PsiNavigateUtil.navigate(repositoryFiles.stream().findFirst().get());
            return repositoryFiles.toArray(new PsiElement[0]);
        }
        return PsiElement.EMPTY_ARRAY;
    }

    /**
     * Resolves the entity under the action. With no PSI element, a RepositoriesSection structure
     * node supplies the entity by qualified name; otherwise the class containing the element is
     * used. Returns a one-element list for a class resolved this way. Otherwise it returns the
     * domain entities from the selected files, or an empty list when nothing matches.
     */
    @NotNull
    protected List<PojoBean> getSelectedEntities(@NotNull AnActionEvent event, @NotNull Project project) {
        final PsiElement eventElement = event.getData(CommonDataKeys.PSI_ELEMENT);
        PsiClass eventPsiClass = null;
        if (eventElement == null) {
            NodeDescriptor nodeDescriptor = event.getData(StructureKeys.STRUCTURE_NODE);
            if (nodeDescriptor instanceof RepositoriesSection) {
                String entityFqn = ((RepositoriesSection) nodeDescriptor).getEntityFqn();
                eventPsiClass = PojoBeanSearch.getInstance(project).findDomainEntityByQualifiedName(entityFqn, null);
            }
        }
        if (eventPsiClass == null) {
            eventPsiClass = SUastUtils.getContainingClass(eventElement);
        }
        if (eventPsiClass != null) {
            PojoBean pojoBean = PojoBeanFactory.getInstance(project).getBean(eventPsiClass);
            // A repository needs an id, so a class whose bean has no id attribute is discarded.
            // For example, an element inside an id-less class falls through to the file selection
            // below.
            if (pojoBean.getIdAttributeOrNull() == null) {
                eventPsiClass = null;
            }
        }

        List<PojoBean> entities = new ArrayList<>();
        if (eventPsiClass == null) {
            List<PsiClass> selectedClasses = getSelectedClasses(event, project);
            if (selectedClasses != null) {
                // Classes taken from files are not checked for an id attribute here, unlike the
                // directly resolved class above.
                entities.addAll(selectedClasses.stream().map(PojoBeanFactory.Companion::getBean).toList());
            }
        }

        return eventPsiClass == null ? entities : Collections.singletonList(PojoBeanFactory.Companion.getBean(eventPsiClass));
    }

    /**
     * Collects the top-level classes of the selected files that are domain entities and not
     * embeddables. Returns null when the event carries no virtual-file array, and an empty list
     * when files are selected but none holds a matching class.
     */
    @Nullable
    private List<PsiClass> getSelectedClasses(@NotNull AnActionEvent e, @NotNull Project project) {
        VirtualFile[] virtualFiles = e.getData(LangDataKeys.VIRTUAL_FILE_ARRAY);
        List<PsiClass> result = new ArrayList<>();
        if (virtualFiles == null) {
            return null;
        }
        for (VirtualFile virtualFile : virtualFiles) {
            PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
            if (psiFile != null && psiFile instanceof PsiClassOwner) {
                PsiClass[] psiClasses = ((PsiClassOwner) psiFile).getClasses();
                for (PsiClass psiClass : psiClasses) {
                    if (PojoBeanUtils.isDomainEntity(psiClass) && !EntityUtil.isEmbeddable(psiClass)) {
                        result.add(psiClass);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void customUpdate(@NotNull AnActionEvent e, @NotNull Project project) {
        String actionPlace = e.getPlace();
        // These are the places where an empty entity selection hides the action; in any other
        // place an empty selection alone does not hide it.
        boolean isSuitableActionPlace = actionPlace.equals("popup") ||
                "ICON_NAVIGATION_SECONDARY_BUTTON".equals(actionPlace) ||
                PTablePropertiesPanel.POPUP_PLACE.equals(actionPlace) ||
                "TopPropertiesPanelActions".equals(actionPlace) ||
                "IntentionMenu".equals(actionPlace);
        // Because && binds tighter than ||, the action is hidden in two cases. Either it is in one
        // of the listed places with no entity selected, or the project is not a Spring Data JPA
        // project, whatever the place.
        if (isSuitableActionPlace && getSelectedEntities(e, project).isEmpty() || !isSpringDataProject(project, e)) {
            e.getPresentation().setEnabledAndVisible(false);
        } else {
            List<PsiClass> selectedClasses = getSelectedClasses(e, project);
            // With no entity files selected, the base class decides visibility; with at least one
            // selected entity file, the action is shown and enabled directly.
            if (selectedClasses == null || selectedClasses.size() < 1) {
                super.customUpdate(e, project);
            } else {
                e.getPresentation().setEnabledAndVisible(true);
            }
        }
    }

    /**
     * Overridable check; this version ignores the event and only asks whether the project uses
     * Spring Data JPA.
     */
    protected boolean isSpringDataProject(@NotNull Project project, @NotNull AnActionEvent e) {
        return HProjectUtils.isSpringDataJpaProject(project);
    }

    @Override
    protected boolean isNonIdeaViewVisibleAction(@NotNull AnActionEvent e) {
        // The action is visible outside the standard IDE views when the base class allows it or
        // when shown in the inspector popup. Otherwise it is visible only on a RepositoriesSection
        // node whose parent passes checkParentNode.
        if (super.isNonIdeaViewVisibleAction(e) || e.getPlace().equals(PTablePropertiesPanel.POPUP_PLACE)) {
            return true;
        }
        NodeDescriptor<?> nodeDescriptor = e.getData(StructureKeys.STRUCTURE_NODE);
        return nodeDescriptor instanceof RepositoriesSection &&
                checkParentNode(nodeDescriptor);
    }

    /**
     * Overridable parent test; here the parent node must be a JpaEntitySection.
     */
    protected boolean checkParentNode(NodeDescriptor<?> nodeDescriptor) {
        return nodeDescriptor.getParentDescriptor() instanceof JpaEntitySection;
    }

    @NotNull
    public String getSpecificPresentableName() {
        return EntityResourceBundle.message("create.spring.data.repository");
    }
}
