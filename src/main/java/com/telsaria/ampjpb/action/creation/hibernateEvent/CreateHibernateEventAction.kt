/*
 * Creates a Hibernate event by opening a dialog in the chosen directory and returning what it
 * produces. The action is hidden entirely in projects that are not Hibernate projects, and never
 * shown outside the IDEA view.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class CreateHibernateEventAction :
    JpbElementCreationAction(EntityResourceBundle.message("hibernate.event"), JpaIcons.Jpa.HibernateEvent) {

    companion object {
        const val ID = "com.telsaria.ampjpb.createHibernateEvent"
    }

    /**
     * The dialog comes from the shared provider instance; a cancelled or empty dialog gives null,
     * which becomes an empty array so nothing is reported as created.
     */
    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val dialog = HibernateEventProvider.INSTANCE.getHibernateEventDialog(project, directory)
        return dialog.showAndGetResult()?.let { arrayOf<PsiElement>(it) } ?: PsiElement.EMPTY_ARRAY
    }

    /**
     * Non-Hibernate projects are hidden here before the base update logic runs; only Hibernate
     * projects reach the superclass check.
     */
    override fun customUpdate(e: AnActionEvent, project: Project) {
        if (!HProjectUtils.isHibernateProject(project)) {
            e.presentation.isEnabledAndVisible = false
        } else {
            super.customUpdate(e, project)
        }
    }

    override fun isNonIdeaViewVisibleAction(e: AnActionEvent) = false
}
