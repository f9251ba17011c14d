/*
 * Adds an injected field for each mapper class that the selected methods' repository-typed
 * parameters need and that the target class does not already have. delegate() finds the target
 * class and collectRepositoriesToAutowire() gathers the classes. Each class is then passed to
 * AutowireBeanStep, and the previews from those steps are concatenated.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.bean.AutowireBeanModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.RepositoryTypeWrapper
import com.intellij.psi.PsiClass

class RepositoryTypeMappersStep(override val mutableContext: MutableDelegateContext) : DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        // In preview mode nothing is injected and no previews are returned.
        if (mutableContext.isPreview) {
            return emptyList()
        }

        val psiClass = (mutableContext.context.target?.element as? PsiDelegateClass)?.psiClass ?: return emptyList()

        val repositoriesToInject = collectRepositoriesToAutowire(mutableContext, psiClass)

        // The bean name is the decapitalized simple class name, so UserMapper becomes userMapper;
        // a class whose name is null throws here because of the non-null assertion.
        return repositoriesToInject.flatMap {
            AutowireBeanStep(
                mutableContext, AutowireBeanModel(it.name!!.decapitalize(), it, psiClass)
            ).delegate()
        }
    }

    private fun collectRepositoriesToAutowire(mutableContext: MutableDelegateContext, psiClass: PsiClass): List<PsiClass> {
        // A parameter contributes only when its result type is a RepositoryTypeWrapper whose
        // mapperInfo is a MapperMethodInfo; all other parameters are dropped.
        val mapperInfos = mutableContext.selectedMethods
            .flatMap {
                it.params.map { it.resultType }
                    .filterIsInstance<RepositoryTypeWrapper>()
            }.map { it.mapperInfo }
            .filterIsInstance<MapperMethodInfo>()

        val psiClassesFromMappers = mapperInfos
            .mapNotNull { it.psiClass }

        // Skip classes that already have a field of that type in the target class
        return psiClassesFromMappers.filter { mapperClass ->
            psiClass.fields.none { it.type.canonicalText == mapperClass.qualifiedName }
        }
    }
}
