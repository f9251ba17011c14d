/*
 * Completion item for a repository bean that does not exist yet. When the bean type is requested,
 * it creates a repository class for the entity, stores its class type in beanType and returns it.
 * It returns null if the entity can no longer be resolved or creation fails.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTypesUtil

class NewRepositoryMethodLookupElement(entityClass: PsiClass, repositoryMethod: PsiMethod, wrapType: ExpressionCompletionProvider.WrapType? = null
) : ExistBeanMethodLookupElement(entityClass, repositoryMethod, wrapType) {

    private val entityClassPointer = SmartPointerManager.createPointer(entityClass)

    override val isCompleteBeanInWriteThread: Boolean = false

    override val typeText: String get() {
        return "from New Repository"
    }

    override fun completeBeanType(): PsiClassType? {

        val entityClass = entityClassPointer.element ?: return null

        val repositoryClass = InjectionHelper.createRepositoryClass(entityClass) ?: return null
        val classType = PsiTypesUtil.getClassType(repositoryClass)

        beanType = classType

        return classType
    }
}
