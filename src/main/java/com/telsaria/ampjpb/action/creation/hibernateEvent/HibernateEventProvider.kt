/*
 * Extension-point contract supplying a language-specific event creator, which may be null, and a
 * dialog for a target directory.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

interface HibernateEventProvider {

    fun getHibernateEventCreator(project: Project, language: Language): HibernateEventCreator?

    fun getHibernateEventDialog(project: Project, directory: PsiDirectory): HibernateEventDialog

    companion object {
        /**
         * Resolved once when the companion initializes. first() throws NoSuchElementException if
         * no extension is registered under this name.
         */
        val INSTANCE : HibernateEventProvider = ExtensionPointName.create<HibernateEventProvider>(
                "com.telsaria.ampjpb.hibernateEventProvider"
        ).extensionList.first()
    }
}
