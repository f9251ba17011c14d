/*
 * Offers completion for a bean name in an async-related annotation attribute by listing project
 * beans whose class is, or inherits from, java.util.concurrent.Executor, using the shared
 * bean-name base class for lookup.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UExpression

class AsyncReference(uExpression: UExpression, sourcePsi: PsiElement)
    : SpringAnnotationsBeanNameReference(uExpression, sourcePsi) {

    companion object {
        private const val EXECUTOR_FQN = "java.util.concurrent.Executor"
    }

    override fun getCompletionId(): String {
        return "annotation_bean_name.async"
    }

    override fun getVariants(): Array<Any> {
        val project = element.project
        // If findLibraryClass cannot find Executor, no candidates are offered rather than every
        // bean.
        val pc = findLibraryClass(project, EXECUTOR_FQN) ?: return emptyArray<Any>()

        return queryAllBeans { bean ->
            InheritanceUtil.isInheritorOrSelf(bean.beanClass, pc, true)
        }
    }
}
