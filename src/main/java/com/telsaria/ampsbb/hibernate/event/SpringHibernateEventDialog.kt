/*
 * Adapts the shared Hibernate event dialog for Spring. It gives the listener field a label naming
 * type(s), and it offers a multi-select field whose choices are every event name from the
 * registry, sorted alphabetically.
 */
package com.telsaria.ampsbb.hibernate.event

import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventDialog
import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateListener
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

class SpringHibernateEventDialog(project: Project, directory: PsiDirectory) : HibernateEventDialog(project, directory) {
    override fun getHibernateEventLabel(): String =
        EntityResourceBundle.title("hibernate.event.listener", "type(s)")

    override fun initHibernateEventField() {
        val hibernateEventList = registry.getAllHibernateListeners()
            .map(HibernateListener::eventName)
            .sorted()
        // The true flag lets the user pick several event types at once.
        eventField = SpringHibernateEventField(project, hibernateEventList, true)
    }
}
