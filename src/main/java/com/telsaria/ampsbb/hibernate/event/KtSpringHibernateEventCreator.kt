/*
 * Generates the Kotlin form of the post-construct method that registers the listener class with
 * Hibernate's event registry, and hands the remaining PSI edits to KtHibernateEventCreator. The
 * base class calls postConstructMethodText and inserts the result into the class it has just
 * annotated and injected with entityManagerFactory.
 */
package com.telsaria.ampsbb.hibernate.event

import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventModel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.KtHibernateEventCreator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UMethod

class KtSpringHibernateEventCreator(project: Project) : SpringHibernateEventCreator(project) {
    private val eventDelegate: KtHibernateEventCreator = KtHibernateEventCreator(project)

    /**
     * Kotlin statements need no semicolon, so a newline ends each registration call and every
     * event gets its own line.
     */
    override val lineSeparator = '\n'
    /**
     * Here the registry is not asserted non-null as in the Java text, so each call on it is a safe
     * call.
     */
    override val callSymbol = "?."

    override fun postConstructMethodText(psiClass: PsiClass, model: HibernateEventModel): String {
        val postConstructFqn = getPostConstructFqn(psiClass)
        // The builder ends every call with a newline, including the last; dropping that one keeps
        // a blank line from appearing before the closing brace. For events A and B, the result is
        // two lines: registry?.prependListeners(org.hibernate.event.spi.EventType.A, this) and the
        // same call for B.
        val prependListeners = calculatePrependListeners(model).removeSuffix("\n")
        return """
            @$postConstructFqn
            private fun postConstruct() {
                val sessionFactory = entityManagerFactory.unwrap(org.hibernate.engine.spi.SessionFactoryImplementor::class.java)
                val registry = sessionFactory
                    .serviceRegistry
                    .getService(org.hibernate.event.service.spi.EventListenerRegistry::class.java)
                $prependListeners
            }
        """.trimIndent()
    }

    override fun getStatementExpression(entities: List<Entity>, psiClass: PsiClass): PsiElement? {
        return eventDelegate.getStatementExpression(entities, psiClass)
    }

    override fun addCastExpressionToMethod(parameterName: String, uMethod: UMethod, methodName: String, statementExpression: PsiElement) {
        return eventDelegate.addCastExpressionToMethod(parameterName, uMethod, methodName, statementExpression)
    }

    override fun addLoggerToClass(psiClass: PsiClass) {
        return eventDelegate.addLoggerToClass(psiClass)
    }
}
