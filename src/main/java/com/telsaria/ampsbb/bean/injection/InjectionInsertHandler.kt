/*
 * Completion insert handler that, once a bean suggestion is accepted, writes the injection code
 * into the target class. It logs a completion event and resolves the target class from its smart
 * pointer and the bean class from the candidate. If either is gone, it shows an error hint and
 * stops. Entity managers, MapStruct mappers and other beans each take their own injection path,
 * and all documents are committed afterwards.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.util.HEditorUtil
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.SmartPsiElementPointer

open class InjectionInsertHandler(private val injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>,
                                  protected val beanInjectionCandidate: BeanInjectionCandidate
) : InsertHandler<LookupElement> {
    /**
     * The branch order matters: an EntityManager bean takes its own path even when the target is a
     * mapper, and mappers always use field injection instead of the injector chosen from the caret
     * position.
     */
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        Event.registerCodeCompletion(CompletionId("bean_injection"), context)

        // A smart pointer gives null once its element is no longer valid, for example after the
        // class was deleted while the lookup was open.
        val injectionTargetClass: PsiClass = injectionTargetClassPointer.element ?: run {
            HintManager.getInstance().showErrorHint(context.editor, "Can not perform completion: target class is not found.")
            return
        }

        val project = injectionTargetClass.project

        val injectionBeanClass: PsiClass = beanInjectionCandidate.psiClass ?: run {
            HintManager.getInstance().showErrorHint(context.editor, "Can not perform completion: can not find injecting class.")
            return
        }

        when {
            injectionBeanClass.isEntityManager -> BeanInjector.autowireEntityManager(injectionTargetClass)
            injectionTargetClass.isMapper -> inject(byFieldInjector(project), injectionTargetClass, injectionBeanClass)
            else -> injectBean(injectionTargetClass, context, injectionBeanClass)
        }

        // Commits the PSI changes made by the injector so document text and PSI agree for anything
        // that runs after the insert.
        val documentManager = PsiDocumentManager.getInstance(context.project)
        documentManager.commitAllDocuments()
    }

    private val PsiClass.isMapper: Boolean get() = MapStructUtil.isMapStructMapper(this)

    private val PsiClass.isEntityManager: Boolean
       get() {
            // True when the qualified name equals any of the possible fully qualified names known
            // for EntityManager.
            return JavaEeClasses.Persistence.EntityManager.getAllPossibleFqns().any { it == qualifiedName }
        }

    private fun byFieldInjector(project: Project): BeanInjector {
        // The !! requires an injector registered under the name "via field"; without one this
        // throws a NullPointerException.
        return BeanInjector.getByName("via field", project)!!
    }

    /**
     * Open so subclasses can change how an ordinary bean is injected; by default the injector is
     * picked from the target class and the PSI element at the caret.
     */
    protected open fun injectBean(injectionTargetClass: PsiClass,
                                   context: InsertionContext,
                                   beanToInject: PsiClass
    ) {
        val project = context.project
        val editor = context.editor

        val injector = BeanInjector.getInstance(project,
            injectionTargetClass,
            HEditorUtil.getElementAtCaret(editor))

        inject(injector, injectionTargetClass, beanToInject)
    }

    private fun inject(
        injector: BeanInjector,
        injectionTargetClass: PsiClass,
        injectionBeanClass: PsiClass
    ) {
        // The candidate must carry a name here; a null name throws before anything is injected.
        val name = beanInjectionCandidate.name!!
        injector.injectBean(
            injectionTargetClass,
            injectionBeanClass,
            name
        )
    }
}
