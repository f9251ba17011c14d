/*
 * Declares the project-level queries over application events: event descriptors, and event
 * classes, listener classes, listener methods and publisher calls found within a search scope. It
 * also maps one event class to its producer calls, listener methods and listener classes. All
 * scoped queries return sequences except publisher calls, which come back as a list of
 * PublisherCall.
 */
package com.telsaria.ampsbb.service.events

import com.telsaria.ampsbb.palette.bean.event.EventClassDescriptor
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.uast.UCallExpression

interface ApplicationEventsSearch {

    fun availableEvents(): List<EventClassDescriptor>

    fun queryEvents(scope: GlobalSearchScope): Sequence<PsiClass>

    fun queryListenerClasses(scope: GlobalSearchScope): Sequence<PsiClass>

    fun queryListenerMethods(scope: GlobalSearchScope): Sequence<PsiMethod>

    fun queryAllPublisherCalls(scope: GlobalSearchScope): List<PublisherCall>

    fun collectProducerMethods(eventClass: PsiClass, scope: GlobalSearchScope): Sequence<UCallExpression>

    fun collectListenerMethods(eventClass: PsiClass, searchScope: GlobalSearchScope): Sequence<PsiMethod>

    fun collectListenerClasses(eventClass: PsiClass, searchScope: GlobalSearchScope): Sequence<PsiClass>

    fun findEventPsiClassesFromEventListener(listenerMethod: PsiMethod): Sequence<PsiClass>

    companion object {
        // Resolves the implementation through the project's service container, so each project has
        // its own instance.
        fun getInstance(project: Project): ApplicationEventsSearch {
            return project.service()
        }
    }
}
