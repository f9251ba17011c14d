/*
 * Finds Spring bean declarations in the project through PSI and UAST searches and wraps each one
 * in a BeanInfo. There are three lazy Query sources: methods and classes carrying the annotations
 * that BeanService resolves, and registerBean calls on the registry types, which are searched only
 * when SpringUtil.isBoot4 holds. queryAllBeans merges the three sources. Each result carries a
 * lambda that decides whether the bean is primary, and that lambda runs only when the result asks
 * for it. When BeanService cannot resolve an annotation or registry class, the matching source
 * yields an empty query.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.util.wrapCatchingStubTextException
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.findArgumentExpressionForParameter
import com.telsaria.ampjpb.util.findContainingMethodCall
import com.telsaria.ampjpb.util.isClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.conditional.ConditionalMatchingChain
import com.telsaria.ampsbb.service.conditional.ConditionalOnBeanMatcher
import com.telsaria.ampsbb.service.conditional.ConditionalOnMissingBeanMatcher
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.search.searches.MethodReferencesSearch
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.uast.createUastSmartPointer
import com.intellij.util.EmptyQuery
import com.intellij.util.MergeQuery
import com.intellij.util.Query
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.mappingNotNull
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UClassLiteralExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.toUElement

/**
 * Project-level service, so each project has one instance, obtained through getInstance.
 */
@Service(Service.Level.PROJECT)
class BeanInfoSearcher(private val project: Project) {

    /**
     * BeanService is looked up once, at construction, and later queries read its annotation and
     * registry PSI from it.
     */
    private val beanService: BeanService = BeanService.getInstance(project)

    /**
     * Searches for methods annotated with the bean annotation in scope. The search is wrapped by
     * wrapCatchingStubTextException, then mapped through resolveBeanInfo(PsiMethod), so methods
     * whose return type gives no usable class are dropped.
     */
    fun queryBeanMethods(scope: GlobalSearchScope): Query<BeanInfo> {
        // If the bean annotation class cannot be resolved, there is nothing to search for, so an
        // empty query is returned.
        val beanAnnotationPsi = beanService.beanAnnotationPsi ?: return EmptyQuery.getEmptyQuery()

        return AnnotatedElementsSearch.searchPsiMethods(beanAnnotationPsi, scope)
            .wrapCatchingStubTextException()
            .mappingNotNull(::resolveBeanInfo)
    }

    fun queryBeanRegistries(scope: GlobalSearchScope): Query<RegistryBeanInfo> {
        // Registry-based registration is only searched in projects that SpringUtil reports as Boot
        // 4; other projects get an empty query.
        if (!SpringUtil.isBoot4(project)) {
            return EmptyQuery()
        }
        // Each overload named registerBean gets its own reference search, and the searches are
        // folded into MergeQuery pairs. If the registry class is absent or has no such overload,
        // reduceOrNull gives null and an empty query is used.
        val beanRegistryInfos = beanService.beanRegistry?.methods
            ?.asSequence()
            ?.filter { it.name == "registerBean" }
            ?.map { registerBean ->
                MethodReferencesSearch.search(registerBean, scope, true)
                    .mappingNotNull { ref ->
                        val usageElem = ref.element.parent.toUElement() ?: return@mappingNotNull null
                        val call = usageElem as? UCallExpression
                            ?: (usageElem as? UQualifiedReferenceExpression)?.selector as? UCallExpression
                        ?: return@mappingNotNull null
                        // the bean class is passed as a class literal argument
                        val classReference = call.valueArguments.firstOrNull { it.expressionType.isClass }
                            ?: return@mappingNotNull null
                        // The class literal may be the argument itself, as in Foo::class, or the
                        // receiver of a qualified expression, as in Foo::class.java. In both cases
                        // the literal's type is taken.
                        val beanClassType = ((classReference as? UClassLiteralExpression)
                            ?: (classReference as? UQualifiedReferenceExpression)?.receiver
                                as? UClassLiteralExpression)
                            ?.type ?: return@mappingNotNull null
                        val beanClass = beanClassType.toPsiClass(project) ?: return@mappingNotNull null

                        val referenceElement = call.sourcePsi
                            ?: return@mappingNotNull null
                        // A smart pointer lets the deferred primary check find the call again
                        // after PSI changes. If the pointer no longer resolves, the check yields
                        // false.
                        val callSmartPointer = call.createUastSmartPointer()

                        // Primary is true only when findContainingMethodCall, starting from the
                        // call, returns a non-empty result for BeanRegistry.Spec.primary.
                        RegistryBeanInfo(beanClass, referenceElement) {
                            callSmartPointer.element
                                ?.let {
                                    it.findContainingMethodCall("org.springframework.beans.factory.BeanRegistry.Spec", "primary")
                                }
                                ?.isNotEmpty() == true
                        }
                    }
            }
            ?.reduceOrNull { acc, query -> MergeQuery(acc, query) }
            ?: EmptyQuery()

        // The DSL class is converted to a UClass so that its methods can be read as UAST methods,
        // including those declared in Kotlin.
        val beanRegistryDslInfos = beanService.beanRegistryDsl?.toUElement(UClass::class.java)?.methods
            ?.asSequence()
            ?.filter { it.name == "registerBean" }
            ?.map { registerBean ->

                val referenceElement = registerBean.sourcePsi ?: return@map EmptyQuery()

                // The references are searched on the method's source PSI with ReferencesSearch,
                // instead of MethodReferencesSearch as for the registry class.
                ReferencesSearch.search(referenceElement, scope, true)
                    .mappingNotNull { ref ->
                        val usageElem = ref.element.parent.toUElement() ?: return@mappingNotNull null
                        val call = usageElem as? UCallExpression
                            ?: (usageElem as? UQualifiedReferenceExpression)?.selector as? UCallExpression
                        ?: return@mappingNotNull null
                        // bean class is taken from the first type argument or from the first type argument of the lambda's first parameter type
                        val beanClassType = call.typeArguments.firstOrNull()
                            ?: ((call.valueArguments.firstOrNull { it is ULambdaExpression } as? ULambdaExpression)
                                ?.parameters?.firstOrNull()?.type as? PsiClassReferenceType)?.parameters?.firstOrNull()
                                ?: return@mappingNotNull null
                        val beanClass = beanClassType.toPsiClass(project) ?: return@mappingNotNull null

                        val referenceElement = call.sourcePsi
                            ?: return@mappingNotNull null
                        val callSmartPointer = call.createUastSmartPointer()

                        // The argument bound to the parameter "primary" is evaluated. A missing
                        // argument, or one that does not evaluate to a Boolean, counts as false.
                        RegistryBeanInfo(beanClass, referenceElement) {
                            callSmartPointer.element
                                ?.let { it.findArgumentExpressionForParameter("primary") }
                                ?.evaluate() as? Boolean ?: false
                        }
                    }
            }
            ?.reduceOrNull { acc, query -> MergeQuery(acc, query) }
            ?: EmptyQuery()

        return MergeQuery(beanRegistryInfos, beanRegistryDslInfos)
    }

    fun collectKafkaMethods(scope: GlobalSearchScope): Sequence<BeanInfo> {
        // Only for the projects with a kafka dependency
        if (!isKafkaProject()) {
            return emptySequence()
        }

        // Bean methods of the kafka configuration classes, returned only if one of them belongs to a module
        val beanMethods = BeanSearch.getInstance(project)
            .queryBeanMethods(scope)
            .filter { it.beanFqn in BeanSearch.KAFKA_CONFIGURATION_BEAN_CLASSES }

        // firstNotNullOfOrNull stops at the first bean whose initMethod has a module. The same
        // sequence is then returned and is iterated again by the caller.
        return beanMethods.firstNotNullOfOrNull { it.initMethod?.module() }
            ?.let { beanMethods }
            ?: emptySequence()
    }

    private fun isKafkaProject(): Boolean {
        // The project counts as using Kafka when ConsumerFactory is found among library classes.
        return HProjectUtils.isClassAvailableInLibraries(project, null, "org.springframework.kafka.core.ConsumerFactory")
    }

    /**
     * Callers must hold the read lock. The result is MergeQuery(MergeQuery(methods, classes),
     * registries), and reduce is safe here because the sequence always has three elements.
     */
    @RequiresReadLock
    fun queryAllBeans(scope: GlobalSearchScope): Query<out BeanInfo> {
        return sequenceOf(
            queryBeanMethods(scope),
            queryBeanClasses(scope),
            queryBeanRegistries(scope)
        )
            .reduce { l, r -> MergeQuery(l, r) }
    }

    private fun Sequence<BeanInfo>.filterConditionalBeans(): Sequence<BeanInfo> {
        return this
    }

    private fun filterConditionalBeans(infoList: Sequence<BeanInfo>, module: Module): Sequence<BeanInfo> {
        return infoList
    }

    /**
     * Classes reached through queryAnnotatedClassesRecursive for the component annotation.
     * resolveBeanInfo(PsiClass) never returns null, so mappingNotNull keeps every class found.
     */
    fun queryBeanClasses(scope: GlobalSearchScope): Query<BeanInfo> {
        val componentAnnotation = beanService.componentAnnotationPsi ?: return EmptyQuery.getEmptyQuery()

        return beanService.queryAnnotatedClassesRecursive(scope, componentAnnotation)
            .wrapCatchingStubTextException()
            .mappingNotNull(::resolveBeanInfo)
    }

    /**
     * Runs inside a read action. Beans already skipped are left as they are. Every remaining bean
     * has isSkipped overwritten by the conditional chain, with the first-phase survivors as
     * context. The same list is returned, changed in place.
     */
    private fun secondPhase(beans: List<BeanInfo>): List<BeanInfo> {
        runReadAction {
            val firstPhaseResult = beans.filterNot { it.isSkipped }
            val secondPhaseMatchers = ConditionalMatchingChain(
                listOf(
                    ConditionalOnBeanMatcher(),
                    ConditionalOnMissingBeanMatcher()
                )
            )

            for (beanInfo in firstPhaseResult) {
                beanInfo.isSkipped = secondPhaseMatchers.shouldSkip(beanInfo, firstPhaseResult)
            }
        }
        return beans
    }

    fun resolveBeanInfo(psiClass: PsiClass): BeanInfo =
        LazyBeanClassInfo(psiClass) {
            psiClass.hasAnnotation("org.springframework.context.annotation.Primary")
        }

    fun resolveBeanInfo(initMethod: PsiMethod): BeanInfo? {
        // A return type that does not resolve to a class, such as a primitive or an unresolved
        // type, yields no bean.
        val beanClass = PsiTypesUtil.getPsiClass(initMethod.returnType) ?: return null
        // A class without a qualified name, such as a local or anonymous class, is rejected.
        if (beanClass.qualifiedName.isNullOrBlank()) {
            return null
        }

        // For a method bean, primary comes from @Primary on the method, not on the returned class.
        return LazyBeanClassInfo(beanClass, initMethod) {
            initMethod.hasAnnotation("org.springframework.context.annotation.Primary")
        }
    }

    companion object {
        fun getInstance(project: Project): BeanInfoSearcher = project.service<BeanInfoSearcher>()
    }
}
