/*
 * Generates the Java form of the Spring post-construct method that registers the listener class
 * with Hibernate's event registry, and hands the remaining PSI edits to JavaHibernateEventCreator.
 * The shared base class builds the registration calls from lineSeparator and callSymbol, then
 * inserts the text returned here into the class it has just annotated and injected.
 */
package com.telsaria.ampsbb.hibernate.event

import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventModel
import com.telsaria.ampjpb.action.creation.hibernateEvent.JavaHibernateEventCreator
import com.telsaria.ampjpb.model.Entity
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UMethod

class JavaSpringHibernateEventCreator(project: Project) : SpringHibernateEventCreator(project) {
    /**
     * Statement lookup, cast insertion and logger creation are passed to this delegate unchanged.
     */
    private val eventDelegate: JavaHibernateEventCreator = JavaHibernateEventCreator(project)

    /**
     * Each registration call ends with ';', so every call is a valid Java statement even though
     * all of them end up on one line.
     */
    override val lineSeparator = ';'
    override val callSymbol = "."

    /**
     * The body uses the entityManagerFactory field that the base class injects before calling
     * this. For one event E, the listener line reads
     * registry.prependListeners(org.hibernate.event.spi.EventType.E, this);.
     */
    override fun postConstructMethodText(psiClass: PsiClass, model: HibernateEventModel): String {
        val postConstructFqn = getPostConstructFqn(psiClass)
        val prependListeners = calculatePrependListeners(model)
        return """
            @$postConstructFqn
            private void postConstruct() {
                org.hibernate.engine.spi.SessionFactoryImplementor sessionFactory = entityManagerFactory.unwrap(org.hibernate.engine.spi.SessionFactoryImplementor.class);
                org.hibernate.event.service.spi.EventListenerRegistry registry = sessionFactory
                    .getServiceRegistry()
                    .getService(org.hibernate.event.service.spi.EventListenerRegistry.class);
                assert registry != null;
                $prependListeners
            }
        """.trimIndent()
    }

    override fun getStatementExpression(entities: List<Entity>, psiClass: PsiClass): PsiElement? {
        return eventDelegate.getStatementExpression(entities, psiClass)
    }

    override fun addCastExpressionToMethod(parameterName: String, uMethod: UMethod, methodName: String,
                                           statementExpression: PsiElement) {
        return eventDelegate.addCastExpressionToMethod(parameterName, uMethod, methodName, statementExpression)
    }

    override fun addLoggerToClass(psiClass: PsiClass) {
        return eventDelegate.addLoggerToClass(psiClass)
    }
}
