/*
 * Plugs the Spring creator and dialog into the Hibernate event action. The creator is chosen per
 * language and may be null, while the dialog is always the Spring one.
 */
package com.telsaria.ampsbb.hibernate.event

import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventCreator
import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventDialog
import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventProvider
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

class SpringHibernateEventProvider : HibernateEventProvider {

    override fun getHibernateEventCreator(project: Project, language: Language): HibernateEventCreator? =
        SpringHibernateEventCreator.getInstance(project, language)

    override fun getHibernateEventDialog(project: Project, directory: PsiDirectory): HibernateEventDialog =
        SpringHibernateEventDialog(project, directory)
}
