/*
 * Lists the methods that a PSI-class source element can delegate, and sets how their types are
 * modelled. The walk starts at the source class and goes down through its supertypes, skipping
 * `java.lang.Object`. Every non-constructor, non-static method that is visible from the target is
 * collected. Any method overridden by another class that also contributed methods is then dropped.
 * Each remaining method becomes a model that keeps the original PSI return type. Type candidates
 * come from a fixed chain of loaders, and the chain differs for parameter models and return
 * models.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.util.`package`
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampsbb.delegate.bean.AutowireBeanModel
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.steps.CustomMappersStep
import com.telsaria.ampsbb.delegate.steps.MapStructMappersStep
import com.telsaria.ampsbb.delegate.steps.ModelMapperMappersStep
import com.telsaria.ampsbb.delegate.steps.RepositoryTypeMappersStep
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.telsaria.ampsbb.delegate.type.loader.CustomMapperParamTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.CustomMapperReturnTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.EntityIdsTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.EntityTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.ImplementsTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.InheritorTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.MapstructParamTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.MapstructReturnTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.OriginalTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.ParentTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.RepositoryTypeLoader
import com.telsaria.ampsbb.delegate.type.loader.UnboxExampleTypeLoader
import com.telsaria.ampsbb.delegate.ui.CommonBeanDelegateMethodComponent
import com.telsaria.ampsbb.delegate.ui.DelegateClassSettingsComponent
import com.intellij.lang.jvm.JvmModifier
import com.intellij.openapi.roots.GeneratedSourcesFilter
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.OverridingMethodsSearch
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.PsiUtilCore

abstract class PsiClassSmartDelegationExtension : SmartDelegationExtension {

    /**
     * Returns an empty list when the source is not a `PsiDelegateClass`. The target may be absent,
     * and then visibility no longer limits which methods are collected.
     */
    override fun delegateMethods(context: DelegationContext): List<DelegateMethod> {
        return (context.source?.element as? PsiDelegateClass)?.psiClass
                ?.let { sourcePsiClass ->
                    val targetPsiClass = (context.target?.element as? PsiDelegateClass)?.psiClass
                    val methods = mutableListOf<PsiClassDelegateMethod>()
                    // The source class is passed twice: once as the class every collected method
                    // is bound to, and once as the first class to scan.
                    collectMethods(targetPsiClass, sourcePsiClass, sourcePsiClass, methods)
                    // The hierarchy used for the override check holds only the distinct classes
                    // that contributed at least one method, not every supertype.
                    val classesHierarchy = methods.mapNotNull { it.psiMethod.containingClass }.distinct()
                    // skip methods that are overridden somewhere in the collected hierarchy
                    methods.filter { !isOverridden(it.psiMethod, classesHierarchy) }
                }
                ?: emptyList()
    }

    /**
     * Walks depth-first and pre-order. It adds the methods declared directly on `psiClass`, then
     * recurses into each supertype, taking `supers` in reverse order.
     */
    protected fun collectMethods(targetPsiClass: PsiClass?,
                                 sourcePsiClass: PsiClass,
                                 psiClass: PsiClass,
                                 methods: MutableList<PsiClassDelegateMethod>) {
        methods.addAll(getDelegateMethods(targetPsiClass, sourcePsiClass, psiClass))
        psiClass.supers.reversed()
                .filterNot { it.isObject() }
                .forEach { collectMethods(targetPsiClass, sourcePsiClass, it, methods) }
    }

    /**
     * A class qualifies as a target only if its navigation element is writable, it is not an
     * interface, and it is not in a generated-sources root.
     */
    protected fun PsiClass.canBeTargetClass() =
            isNavigationElementWritable()
                    && !isInterface
                    && !isGenerated

    /**
     * Reports false when the containing file has no virtual file, because there is nothing to
     * check against the generated-sources filters.
     */
    protected val PsiClass.isGenerated
        get() = containingFile.virtualFile?.let { GeneratedSourcesFilter.isGeneratedSourceByAnyFilter(it, project) } ?: false


    /**
     * No element creators by default, so the create action offers nothing unless a subclass
     * overrides this.
     */
    override fun elementCreator(context: DelegationContext, isTarget: Boolean): List<SmartDelegationExtension.DelegateElementCreator> {
        return emptyList()
    }

    override fun settingsPanel(state: DelegateDialogState, isTarget: Boolean): DelegateClassSettingsComponent? {
        return null
    }
    
    override fun methodPanel(state: DelegateDialogState): DelegateMethodComponent? {
        return CommonBeanDelegateMethodComponent(state)
    }

    /**
     * Expects a `PsiClassDelegateMethod`; any other `DelegateMethod` fails the cast. The return
     * type is wrapped unchanged as the original type.
     */
    override fun createDelegationMethodModel(context: DelegationContext, method: DelegateMethod): DelegationMethodModel {
        (method as PsiClassDelegateMethod).let {
            return PsiDelegationMethodModel(method,
                    PsiDelegationTypeModel(method.returnPsiType.let { OriginalPsiTypeWrapper(it) }))
        }
    }

    override fun typeCandidates(context: DelegationContext,
                                typeModel: DelegationTypeModel): Collection<TypeWrapper> {
        // Concatenates each loader's results in loader order. Duplicates across loaders are kept.
        return typeLoaders(context, typeModel).flatMap { typeLoader -> typeLoader.load() }
    }

    /**
     * Non-PSI type models get no loaders. Every PSI model starts with the original-type and entity
     * loaders. A parameter model adds five mapper, repository, inheritor and example loaders. Any
     * other model adds five return-side loaders, which gives seven loaders in both cases.
     */
    open fun typeLoaders(context: DelegationContext, typeModel: DelegationTypeModel): List<TypeLoader> {
        (typeModel as? PsiDelegationTypeModel)?.let { psiTypeModel ->
            val baseTypeLoaders = listOf(OriginalTypeLoader(psiTypeModel), EntityTypeLoader(context, psiTypeModel.originalType))
            return baseTypeLoaders + if (typeModel is DelegationParamModel) {
                listOf(CustomMapperParamTypeLoader(context, psiTypeModel.originalType),
                        MapstructParamTypeLoader(context, psiTypeModel.originalType),
                        RepositoryTypeLoader(context, psiTypeModel.originalType),
                        InheritorTypeLoader(context, psiTypeModel.originalType),
                        UnboxExampleTypeLoader(context, psiTypeModel.originalType)
                )
            } else {
                listOf(CustomMapperReturnTypeLoader(context, psiTypeModel.originalType),
                        MapstructReturnTypeLoader(context, psiTypeModel.originalType),
                        ParentTypeLoader(context, psiTypeModel.originalType),
                        ImplementsTypeLoader(context, psiTypeModel.originalType),
                        EntityIdsTypeLoader(context, psiTypeModel.originalType)
                )
            }
        }

        return emptyList()
    }

    /**
     * Every method is created with a null group. Subclasses can drop a method by returning null
     * from `psiClassDelegateMethod`.
     */
    private fun getDelegateMethods(targetClass: PsiClass?, sourceClass: PsiClass, psiClass: PsiClass) = psiClass.methods
            .asSequence()
            .filter { it.isDelegatable(targetClass) }
            .mapNotNull { psiClassDelegateMethod(null, sourceClass, it) }
            .toList()

    /**
     * Searches the whole project scope deeply for overriding methods, but only counts overriders
     * declared in the collected hierarchy. Example: if `B` extends `A` and both declare `foo()`,
     * then `A.foo` is overridden by `B` and removed, and `B.foo` is kept.
     */
    protected fun isOverridden(method: PsiMethod, classesHierarchy: List<PsiClass>): Boolean {
        val scope = GlobalSearchScope.allScope(PsiUtilCore.getProjectInReadAction(method))
        val query = OverridingMethodsSearch.search(method, scope, true)
        return query.filtering { classesHierarchy.contains(it.containingClass) }.findFirst() != null
    }

    protected open fun psiClassDelegateMethod(group: MethodGroup?, sourceClass: PsiClass, psiMethod: PsiMethod): PsiClassDelegateMethod? =
            PsiClassDelegateMethod(group, sourceClass, psiMethod)

    /**
     * Public methods always qualify, and any visibility qualifies when there is no target.
     * Protected and package-private methods qualify only when their class shares the target's
     * package. Private methods are excluded whenever a target is set.
     */
    protected open fun PsiMethod.isDelegatable(targetClass: PsiClass?) = !isConstructor && !hasModifier(JvmModifier.STATIC)
            && (hasModifier(JvmModifier.PUBLIC)
            || (targetClass == null)
            || (isPrivatePackage() && containingClass.hasSamePackage(targetClass)))

    private fun PsiMethod.isPrivatePackage() = hasModifier(JvmModifier.PROTECTED) || hasModifier(JvmModifier.PACKAGE_LOCAL)

    /**
     * False when the receiver class is null or has no package.
     */
    private fun PsiClass?.hasSamePackage(psiClass: PsiClass) = this?.`package`?.let { psiPackage ->
        psiPackage == psiClass.`package`
    } ?: false

    private fun PsiClass.isObject() = qualifiedName == Object::class.java.name

    /**
     * Reuses the name of any field on the target, inherited fields included, whose type text
     * equals the source class type. Otherwise it uses the decapitalized simple name, so
     * `OrderService` becomes `orderService`. The source class must have a name.
     */
    fun createAutowireBeanModel(sourceClass: PsiClass,
                                targetClass: PsiClass?,
                                qualifier: String? = null): AutowireBeanModel {
        val alreadyExistsField = targetClass?.allFields?.firstOrNull { field -> field.type.canonicalText == PsiTypesUtil.getClassType(sourceClass).canonicalText }
        var injectionName = sourceClass.name!!.decapitalize()
        if (alreadyExistsField != null) {
            injectionName = alreadyExistsField.name
        }
        return AutowireBeanModel(injectionName, sourceClass, targetClass, qualifier)
    }

    /**
     * Steps are returned in a fixed order: MapStruct, ModelMapper, custom mappers, then repository
     * mappers.
     */
    protected fun mappingSteps(mutableContext: MutableDelegateContext):
            Collection<DelegateStep> {
       return listOf(MapStructMappersStep(mutableContext),
                ModelMapperMappersStep(mutableContext),
                CustomMappersStep(mutableContext),
               RepositoryTypeMappersStep(mutableContext)
            )
    }

    /**
     * Asks the provider of the proposed source class whether it accepts this extension's element
     * class as a source. When no provider is found, the target is accepted.
     */
    override fun isAcceptedAsTarget(sourceClass: Class<out DelegateElement>?): Boolean {
        return SmartDelegationExtension.provider(sourceClass)
                ?.let { it.isAcceptedAsSource(delegateClass) }
                ?: true
    }

    override fun isAvailableInActions(isTarget: Boolean): Boolean {
        return true
    }
}
