/*
 * Finds Spring Security method-security annotations on a module's configuration and Spring Boot
 * application classes, and names which annotation to suggest. forModule looks up the module's
 * security version, then forSecurityVersion returns a cached helper built from the annotation
 * names valid for that version. The helper's annotation list is ordered oldest first, so its last
 * entry is the one suggested.
 */
package com.telsaria.ampsbb.security

import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Version
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.jetbrains.rd.util.concurrentMapOf

interface MethodSecurityAnnotationHelper {
  fun findAnnotatedConfigurations(module: Module): Map<PsiClass, List<PsiAnnotation>>
  fun getAnnotation(context: PsiElement): String

  private class Impl(private val annotations: List<String>) : MethodSecurityAnnotationHelper {
    /**
     * Evaluated on first use; below version 3.2.0 the list is empty and last() throws
     * NoSuchElementException.
     */
    private val latestStableAnnotation by lazy { annotations.last() }

    /**
     * Classes with no matching annotation are dropped, and a class found by both queries ends up
     * as a single key.
     */
    override fun findAnnotatedConfigurations(module: Module): Map<PsiClass, List<PsiAnnotation>> {
      return getAllConfigurations(module)
        .associateWith { psiClass -> getMethodSecurityAnnotations(psiClass) }
        .filterValues { it.isNotEmpty() }
    }

    /**
     * The context is not consulted: version 5.6.0 or later yields EnableMethodSecurity, while
     * 3.2.0 up to 5.6.0 yields EnableGlobalMethodSecurity.
     */
    override fun getAnnotation(context: PsiElement): String = latestStableAnnotation

    private fun getMethodSecurityAnnotations(psiClass: PsiClass): List<PsiAnnotation> {
      return psiClass.annotations.filter(::isMethodSecurityAnno)
    }

    private fun isMethodSecurityAnno(anno: PsiAnnotation): Boolean {
      return annotations.any { it == anno.qualifiedName }
    }

    private fun getAllConfigurations(module: Module): Sequence<PsiClass> {
      val beanSearch = BeanSearch.getInstance(module.project)
      // Passing false leaves test sources out of the search scope.
      val searchScope = module.getModuleScope(false)

      return beanSearch.queryConfigurations(searchScope) + beanSearch.querySpringBootApplications(searchScope)
    }
  }

  companion object {
    private val myCache: MutableMap<Version, MethodSecurityAnnotationHelper> = concurrentMapOf()

    fun forSecurityVersion(version: Version): MethodSecurityAnnotationHelper = myCache.computeIfAbsent(version, Companion::createForVersion)
    fun forModule(module: Module): MethodSecurityAnnotationHelper? {
      val securityVersion = SecurityVersionProvider.getSecurityVersion(module) ?: return null
      return forSecurityVersion(securityVersion)
    }

    private fun createForVersion(version: Version) = Impl(getAnnotationsForSecurityVersion(version))

    private fun getAnnotationsForSecurityVersion(securityVersion: Version): List<String> {
      return buildList {
        if (securityVersion >= Version(3, 2, 0)) {
          add("org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity")
        }
        if (securityVersion >= Version(5, 6, 0)) {
          add("org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity")
        }
      }
    }
  }
}
