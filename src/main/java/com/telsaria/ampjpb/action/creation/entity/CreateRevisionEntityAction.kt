/*
 * Provides an action that creates a revision entity through RevisionEntityCreationDialog,
 * navigates to it and returns it as the single created element. customUpdate hides and disables
 * the action unless the project is a Hibernate Envers project. It also does so when any class in
 * project scope already carries the org.hibernate.envers.RevisionEntity annotation; only otherwise
 * does the base update decide.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.ed.JpaAnnotationHelper
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PsiNavigateUtil

class CreateRevisionEntityAction : JpbElementCreationAction(EntityResourceBundle.message("revision.entity"), AllIcons.Javaee.PersistenceEntity) {

    override fun customUpdate(e: AnActionEvent, project: Project) {
        if (!HProjectUtils.isHibernateEnversProject(project, null)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        val scope = GlobalSearchScope.projectScope(project)
        val isRevisionEntityExistInProject = JpaAnnotationHelper.findAnnotatedClasses(
                "org.hibernate.envers.RevisionEntity", scope, project)?.toList()?.isNotEmpty() == true
        if (isRevisionEntityExistInProject) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        super.customUpdate(e, project)
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        // A null dialog result returns an empty array and skips navigation.
        val pc = RevisionEntityCreationDialog(project, directory).showAndGetResult() ?: return emptyArray()
        PsiNavigateUtil.navigate(pc)
        return arrayOf(pc)
    }
}
