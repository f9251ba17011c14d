/*
 * Default provider that delegates creator lookup to HibernateEventCreator.getInstance for the
 * project and language. It builds a new HibernateEventDialog on every call.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

class HibernateEventProviderImpl: HibernateEventProvider {

    override fun getHibernateEventCreator(project: Project, language: Language): HibernateEventCreator? {
        return HibernateEventCreator.getInstance(project, language)
    }

    override fun getHibernateEventDialog(project: Project, directory: PsiDirectory): HibernateEventDialog {
        return HibernateEventDialog(project, directory)
    }

}
