/*
 * Reads Spring bean metadata from the annotations on PSI classes and methods: names, secured
 * roles, transaction settings, laziness, async, profiles, scope, dependencies and init or destroy
 * methods. Most lookups store their result on the element through cachedValue. isLazy and isAsync
 * read annotations inside a read action and keep nothing. The two application-context checks cache
 * through CachedValuesManager and name their own invalidation trackers. Name lookups go to
 * BeanNamingService, and the list-valued lookups use its getValueStringList to read annotation
 * values.
 */
package com.telsaria.ampsbb.model.spring

import com.telsaria.ampintellij.backend.LibraryModificationTracker
import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.bean.injection.BeanNamingService
import com.telsaria.ampsbb.model.spring.transactional.Transactional
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiTypes
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

/**
 * One instance per project, obtained through getInstance.
 */
@Service(Service.Level.PROJECT)
class BeanParser(private val project: Project) {

    private val cachedValuesManager = CachedValuesManager.getManager(project)
    /**
     * Shared by the list-valued lookups; the two name lookups fetch BeanNamingService again on
     * each computation.
     */
    private val beanNamingService = BeanNamingService.getInstance(project)

    /**
     * The BeanNamingService call runs through slowOrNonBlocking, and its result, including null,
     * is cached on the element.
     */
    fun getExplicitBeanName(methodOrClass: PsiModifierListOwner): String? = methodOrClass.cachedValue {
        slowOrNonBlocking {
            BeanNamingService.getInstance(project).getExplicitBeanName(methodOrClass)
        }
    }

    fun getBeanName(methodOrClass: PsiModifierListOwner): String? = methodOrClass.cachedValue {
        slowOrNonBlocking {
            BeanNamingService.getInstance(project).getBeanName(methodOrClass)
        }
    }

    fun getSecuredRoles(annotationHolder: PsiModifierListOwner): List<String> = annotationHolder.cachedValue("securedRoles") {
        val securedAnnotation =
            annotationHolder.getAnnotation("org.springframework.security.access.annotation.Secured") ?: return@cachedValue emptyList()
        beanNamingService.getValueStringList(securedAnnotation)
    }

    fun getTransactional(methodOrClass: PsiModifierListOwner): Transactional? = methodOrClass.cachedValue {
        val psiAnnotation =
            methodOrClass.getAnnotation("org.springframework.transaction.annotation.Transactional") ?: return@cachedValue null

        return@cachedValue Transactional.parse(psiAnnotation)
    }

    /**
     * Nothing is cached; each call reads the annotations again under a read action.
     */
    fun isLazy(methodOrClass: PsiModifierListOwner): Boolean = runReadAction {
        // On a method, its own @Lazy is used if present; only then is the containing class's @Lazy
        // consulted.
        val psiAnnotation: PsiAnnotation? = if (methodOrClass is PsiMethod) {
            methodOrClass.getAnnotation("org.springframework.context.annotation.Lazy")
                ?: methodOrClass.containingClass?.getAnnotation("org.springframework.context.annotation.Lazy")
        } else {
            methodOrClass.getAnnotation("org.springframework.context.annotation.Lazy")
        }

        // With no annotation found, or a null attribute value, the result is false. Example:
        // @Lazy(false) on a method inside a @Lazy class picks the method's annotation and returns
        // false.
        psiAnnotation?.let { AnnotationUtil.getBooleanAttributeValue(it, "value") } ?: false
    }

    fun isAsync(methodOrClass: PsiModifierListOwner): Boolean = runReadAction {
        val psiAnnotation = methodOrClass.getAnnotation("org.springframework.scheduling.annotation.Async")
        psiAnnotation != null
    }

    fun getProfiles(methodOrClass: PsiModifierListOwner): List<String> = methodOrClass.cachedValue {
        // Like isLazy, a method's own @Profile takes precedence over the one on its containing
        // class.
        val profileAnnotation: PsiAnnotation? = if (methodOrClass is PsiMethod) {
            methodOrClass.getAnnotation("org.springframework.context.annotation.Profile")
                ?: methodOrClass.containingClass?.getAnnotation("org.springframework.context.annotation.Profile")
        } else {
            methodOrClass.getAnnotation("org.springframework.context.annotation.Profile")
        }

        profileAnnotation?.let {
            beanNamingService.getValueStringList(it)
        } ?: emptyList()
    }

    /**
     * When the application-context-aware class cannot be resolved, false is cached against the
     * library tracker, so it is computed again once libraries change. Otherwise the result depends
     * on the PSI modification count.
     */
    fun isAppContextAware(psiClass: PsiClass): Boolean = cachedValuesManager.getCachedValue(psiClass) {
        val appContextAware = BeanService.getInstance(psiClass.project).appContextAware
        if (appContextAware == null) {
            return@getCachedValue CachedValueProvider.Result.create(false, LibraryModificationTracker.getInstance(psiClass.project))
        }

        // The deep check also counts classes that reach the type through intermediate supertypes.
        val inheritorResult = psiClass.isInheritor(appContextAware, true)
        CachedValueProvider.Result.create(inheritorResult, PsiModificationTracker.MODIFICATION_COUNT)
    }

    fun isSuperAppContextAware(psiClass: PsiClass): Boolean = cachedValuesManager.getCachedValue(psiClass) {
        val appContextAware = BeanService.getInstance(psiClass.project).appContextAware
        if (appContextAware == null) {
            return@getCachedValue CachedValueProvider.Result.create(false, LibraryModificationTracker.getInstance(psiClass.project))
        }

        // Only the direct supertypes are tested, and each one must itself inherit from the type.
        val inheritorResult = psiClass.supers.any { it.isInheritor(appContextAware, true) }
        CachedValueProvider.Result.create(inheritorResult, PsiModificationTracker.MODIFICATION_COUNT)
    }

    fun getDependsOn(methodOrClass: PsiModifierListOwner): List<String> = methodOrClass.cachedValue {
        val dependsOnAnnotation = methodOrClass.getAnnotation("org.springframework.context.annotation.DependsOn")
            ?: return@cachedValue emptyList()
        beanNamingService.getValueStringList(dependsOnAnnotation)
    }

    fun getScope(methodOrClass: PsiModifierListOwner): String? = methodOrClass.cachedValue {
        val scopeAnnotation =
            methodOrClass.getAnnotation("org.springframework.context.annotation.Scope") ?: return@cachedValue null

        // Only explicitly declared attributes are read, with value tried before scopeName; if
        // neither is declared, the result is null.
        AnnotationUtil.getDeclaredStringAttributeValue(scopeAnnotation, "value")
            ?: AnnotationUtil.getDeclaredStringAttributeValue(scopeAnnotation, "scopeName")
    }

    fun getScopeProxyMode(methodOrClass: PsiModifierListOwner): ScopeProxyMode? = methodOrClass.cachedValue {
        val scopeAnnotation = methodOrClass.getAnnotation("org.springframework.context.annotation.Scope")
            ?: return@cachedValue null

        // A missing proxyMode yields null rather than DEFAULT.
        val proxyModeValue = StudioAnnotationUtil.getDeclaredEnumStringValue(scopeAnnotation, "proxyMode")
            ?: return@cachedValue null

        // Text that matches no constant falls back to DEFAULT.
        return@cachedValue StringUtil.parseEnum(proxyModeValue, ScopeProxyMode.DEFAULT, ScopeProxyMode::class.java)
    }

    fun getDependencies(searchScope: GlobalSearchScope): List<String> {
        val beanService = BeanService.getInstance(project)
        // Without the component annotation class, no beans can be queried, so the result is empty.
        val componentPsi = BeanService.getInstance(project).componentAnnotationPsi
            ?: return emptyList()
        // Because false sorts before true, classes inside a module come before library classes;
        // ties are ordered by bean name, and a missing name sorts as "". Example: a module bean
        // "b" precedes a library bean "a".
        val comparator = compareBy<PsiClass> { ModuleUtilCore.findModuleForPsiElement(it) == null }
            .thenBy { getBeanName(it) ?: "" }
        // Beans without a name are dropped only after sorting, so they never appear in the result.
        return beanService.queryAnnotatedBeansRecursive(searchScope, componentPsi)
            .filter { BeanSearch.isBean(it) }
            .sortedWith(comparator)
            .mapNotNull { getBeanName(it) }
            .toList()
    }

    fun getInitMethod(psiMethod: PsiMethod): String? = psiMethod.cachedValue {
        val beanAnnotation = psiMethod.getAnnotation("org.springframework.context.annotation.Bean")
            ?: return@cachedValue null
        AnnotationUtil.getDeclaredStringAttributeValue(beanAnnotation, "initMethod")
    }

    fun getDestroyMethod(psiMethod: PsiMethod): String? = psiMethod.cachedValue {
        val beanAnnotation = psiMethod.getAnnotation("org.springframework.context.annotation.Bean")
            ?: return@cachedValue null
        AnnotationUtil.getDeclaredStringAttributeValue(beanAnnotation, "destroyMethod")
    }

    /**
     * Lists every non-static, parameterless, void method of the containing class, including the
     * method itself if it qualifies. A method with no containing class gives an empty list.
     */
    fun getInitOrDestroyMethods(psiMethod: PsiMethod): List<String> = psiMethod.cachedValue {
        val psiClass = psiMethod.containingClass
            ?: return@cachedValue emptyList()

        psiClass.methods
            .filter {
                it.returnType == PsiTypes.voidType() && !it.hasModifierProperty(PsiModifier.STATIC) && it.parameters.isEmpty()
            }
            .map { it.name }
    }

    fun isTargetProxyScope(methodOrClass: PsiModifierListOwner): Boolean = methodOrClass.cachedValue {
        // Reuses the cached proxy-mode lookup, so a @Scope without proxyMode gives false.
        return@cachedValue getScopeProxyMode(methodOrClass) == ScopeProxyMode.TARGET_CLASS
    }

    fun isPrototypeBean(methodOrClass: PsiModifierListOwner): Boolean = methodOrClass.cachedValue {
        // An exact, case-sensitive match against the scope from value or scopeName; a missing
        // @Scope gives false.
        return@cachedValue getScope(methodOrClass) == "prototype"
    }

    companion object {
        fun getInstance(project: Project): BeanParser = project.service()
    }
}
