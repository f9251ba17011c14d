/*
 * Finds Spring and MyBatis annotation classes on the project classpath and uses them to locate
 * bean classes, bean-producing methods and injection points. Each search method starts from one of
 * the delegated annotation properties and returns an empty result when that property is null.
 * Class searches follow meta-annotations recursively, so a custom annotation that carries a
 * stereotype is treated like the stereotype itself. Dependency and bean checks are cached per PSI
 * element through cachedValue, and callers obtain the project-level instance through getInstance.
 */
package com.telsaria.ampjpb.service

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.util.isInGeneratedSources
import com.telsaria.ampjpb.palette.bean.InjectedBeanModel
import com.telsaria.ampjpb.util.QueryUtil
import com.telsaria.ampjpb.util.getStringAttributeValue
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.MetaAnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.LibraryScopeCache
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiVariable
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.util.EmptyQuery
import com.intellij.util.MergeQuery
import com.intellij.util.Query
import org.jetbrains.uast.UMethod
import kotlin.jvm.JvmStatic
import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence

@Service(Service.Level.PROJECT)
class BeanService(private val project: Project) {

    /**
     * Passed only to the last four lookups, so those annotation classes are resolved from library
     * classes alone, while the others use the default scope of libraryClass.
     */
    private val libraryScope = LibraryScopeCache.getInstance(project).librariesOnlyScope

    val componentAnnotationPsi: PsiClass? by project.libraryClass("org.springframework.stereotype.Component")
    val serviceAnnotationPsi: PsiClass? by project.libraryClass("org.springframework.stereotype.Service")
    val configurationAnnotationPsi: PsiClass? by project.libraryClass("org.springframework.context.annotation.Configuration")
    val configurationPropertiesAnnotationPsi: PsiClass? by project.libraryClass("org.springframework.boot.context.properties.ConfigurationProperties")
    val beanAnnotationPsi: PsiClass? by project.libraryClass("org.springframework.context.annotation.Bean")
    val controllerAnnotationPsi: PsiClass? by project.libraryClass("org.springframework.stereotype.Controller")
    val repositoryInterfacePsi: PsiClass? by project.libraryClass("org.springframework.data.repository.Repository")
    val appContextAware: PsiClass? by project.libraryClass("org.springframework.context.ApplicationContextAware")
    val springBootApplication: PsiClass? by project.libraryClass("org.springframework.boot.autoconfigure.SpringBootApplication")
    val beanRegistry: PsiClass? by project.libraryClass("org.springframework.beans.factory.BeanRegistry", libraryScope)
    val beanRegistryDsl: PsiClass? by project.libraryClass("org.springframework.beans.factory.BeanRegistrarDsl", libraryScope)
    val myBatisAnnotationPsi: PsiClass? by project.libraryClass("org.apache.ibatis.annotations.Mapper", libraryScope)

    /**
     * A null module gives an empty set; otherwise the search starts from the Component annotation,
     * so the result also holds every stereotype built on it.
     */
    fun collectBeanAnnotations(module: Module?): Set<PsiClass> {
        return module?.let { collectBeanAnnotationsFromScope(componentAnnotationPsi, it) } ?: setOf()
    }

    private fun collectBeanAnnotationsFromScope(
        componentAnnotationPsi: PsiClass?,
        module: Module
    ): Set<PsiClass> {
        return collectBeanAnnotations(module, componentAnnotationPsi)
    }

    /**
     * If the Component annotation could not be resolved, the result is empty instead of failing.
     */
    private fun collectBeanAnnotations(module: Module, componentAnnotationPsi: PsiClass?): Set<PsiClass> {
        return componentAnnotationPsi?.let { collectBeanAnnotationsRecursive(module, it) } ?: setOf()
    }

    /**
     * The set always contains annotationClass itself, plus each annotation type that
     * MetaAnnotationUtil reports as carrying it directly or through other annotations in the
     * module, with test sources included; the set removes repeats reached by several paths.
     */
    fun collectBeanAnnotationsRecursive(module: Module, annotationClass: PsiClass): Set<PsiClass> {
        val result = mutableSetOf<PsiClass>()

        result += annotationClass

        val annotationTypesWithChildren = MetaAnnotationUtil.getAnnotationTypesWithChildren(
            module, annotationClass.qualifiedName, true
        )
        result += annotationTypesWithChildren

        return result
    }

    fun queryAnnotatedBeansRecursive(searchScope: GlobalSearchScope, annotation: PsiClass): Sequence<PsiClass> {
        return queryAnnotatedClassesRecursive(searchScope, annotation).asSequence()
    }

    /**
     * Merges two queries: classes in searchScope that carry the annotation directly, and, for each
     * annotation type carrying it anywhere in the project including libraries, the classes found
     * by recursing with that type in the same searchScope. For example, if an annotation in a
     * library carries SpringBootApplication, classes using it are found in the second branch. A
     * class reached by more than one path appears more than once, so callers remove duplicates.
     */
    fun queryAnnotatedClassesRecursive(searchScope: GlobalSearchScope, annotation: PsiClass): Query<PsiClass> {
        val thisAnnotationAnnotatedClasses = AnnotatedElementsSearch.searchPsiClasses(annotation, searchScope)
            .filtering {
                !it.isAnnotationType
                        // Ignore generated classes
                        && !it.isInGeneratedSources()
            }

        val metaAnnotations = AnnotatedElementsSearch.searchPsiClasses(annotation, GlobalSearchScope.allScope(project))
            .filtering { it.isAnnotationType }
        val metaAnnotatedClasses = metaAnnotations.flatMapping {
            queryAnnotatedClassesRecursive(searchScope, it)
        }

        return MergeQuery(thisAnnotationAnnotatedClasses, metaAnnotatedClasses)
    }

    /**
     * Picks the injection constructor: a sole constructor with parameters wins, otherwise exactly
     * one Autowired constructor is needed. With two Autowired constructors, or a sole no-argument
     * constructor without Autowired, the result is null and the non-static, uninitialized fields,
     * inherited ones included, are returned instead. The list is cached per bean class.
     */
    fun collectDependencies(beanClass: PsiClass): List<PsiVariable> {
        return beanClass.cachedValue {
            val constructor = beanClass.constructors
                .run {
                    if (size == 1 && first().hasParameters()) {
                        first()
                    } else {
                        filter {
                            it.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")
                        }.let {
                            when {
                                it.size == 1 -> it.first()
                                else -> null
                            }
                        }
                    }
                }

            if (constructor != null) {
                constructor.parameterList.parameters.toList()
            } else {
                // Fields with an initializer are not injected, skip them
                beanClass.allFields.filter {
                    !it.hasModifierProperty(PsiModifier.STATIC)
                            && !it.hasInitializer()
                }.toList()
            }
        }
    }


    /**
     * True when the method carries Bean or any annotation type built on it in the method's module;
     * false when Bean cannot be resolved or the method has no module. The answer is cached per
     * method.
     */
    fun isSpringBean(psiMethod: PsiMethod): Boolean {
        return psiMethod.cachedValue {
            val beanAnnotation = beanAnnotationPsi ?: return@cachedValue false

            val scopeModule = psiMethod.module() ?: return@cachedValue false

            collectBeanAnnotationsRecursive(scopeModule, beanAnnotation)
                .any {
                    it.qualifiedName?.let { fqn ->
                        psiMethod.hasAnnotation(fqn)
                    } ?: false
                }
        }
    }

    /**
     * Gathers injection points from three sources in order: the chosen constructor's parameters,
     * Autowired fields declared in this class only, and the first parameter of Autowired methods.
     * The constructor is the first one when the class has exactly one, otherwise the first
     * Autowired one, so a sole no-argument constructor adds nothing.
     */
    fun getInjectedBeans(psiClass: PsiClass): List<InjectedBeanModel> {
        val result = mutableListOf<InjectedBeanModel>()
        val method = psiClass.constructors.firstOrNull() {
            psiClass.constructors.size == 1
                    || it.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")
        }
        method?.let {
            it.parameterList.parameters.forEach {
                val qualifier =
                    it.getAnnotation("org.springframework.beans.factory.annotation.Qualifier")?.getStringAttributeValue()
                result.add(InjectedBeanModel(it.name, it.type.canonicalText, qualifier))
            }
        }
        psiClass.fields.forEach {
            if (it.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")) {
                val typeFqn = it.type.canonicalText
                val qualifier =
                    it.getAnnotation("org.springframework.beans.factory.annotation.Qualifier")?.getStringAttributeValue()
                result.add(InjectedBeanModel(it.name, typeFqn, qualifier))
            }
        }
        // Constructors are excluded here because the chosen one was already handled above.
        psiClass.methods.filter {
            !it.isConstructor
                    && it.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")
        }.forEach {
            // Only the first parameter of each such method is recorded; any further parameters are
            // ignored.
            it.parameterList.parameters.firstOrNull()?.let {
                val qualifier =
                    it.getAnnotation("org.springframework.beans.factory.annotation.Qualifier")?.getStringAttributeValue()
                result.add(InjectedBeanModel(it.name, it.type.canonicalText, qualifier))
            }
        }

        // Removes repeats according to InjectedBeanModel equality, keeping the first occurrence.
        return result.distinct()
    }

    fun getInjectedBeans(usMethod: UMethod): Sequence<InjectedBeanModel> {
        // Only a direct Bean annotation is checked here, unlike isSpringBean, which also accepts
        // annotations built on Bean.
        if (!usMethod.hasAnnotation("org.springframework.context.annotation.Bean")) {
            return emptySequence()
        }

        // Each parameter becomes one model, with its Qualifier value when present; the mapping
        // runs lazily as the sequence is consumed.
        return usMethod.uastParameters
            .asSequence()
            .map { psiParameter ->
                val qualifier = psiParameter
                    .getAnnotation("org.springframework.beans.factory.annotation.Qualifier")
                    ?.getStringAttributeValue()

                InjectedBeanModel(
                    name = psiParameter.name,
                    typeFqn = psiParameter.type.canonicalText,
                    qualifierName = qualifier
                )
            }
    }

    /**
     * Returns nothing when SpringBootApplication is not on the classpath. distinctBy collapses
     * classes reached through several meta-annotation paths; classes without a qualified name all
     * share the null key, so only the first of them is kept.
     */
    fun collectSpringBootApplications(scope: GlobalSearchScope): Sequence<PsiClass> {
        val springBootApplication = springBootApplication ?: return emptySequence()
        return queryAnnotatedBeansRecursive(scope, springBootApplication)
            .distinctBy { it.qualifiedName }
    }

    fun queryMyBatisMappers(scope: GlobalSearchScope): Query<PsiClass> {
        // EmptyQuery keeps the return type a Query when the MyBatis Mapper annotation is not found
        // in library classes.
        val myBatisAnnotation = myBatisAnnotationPsi ?: return EmptyQuery()
        return QueryUtil.uniqueByFqn(queryAnnotatedClassesRecursive(scope, myBatisAnnotation))
    }

    companion object {
        /**
         * JvmStatic lets Java callers write BeanService.getInstance(project) without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(project: Project): BeanService = project.service()
    }
}
