/*
 * Builds and caches, per module, a map from each annotation type that carries Spring's
 * ComponentScan (directly or through other annotations) to a model of that ComponentScan. The
 * public method asks the platform for those annotation types, finds the first ComponentScan on
 * each, converts it to UAST and parses its base packages. Callers must hold a read lock.
 */
package com.telsaria.ampsbb.bean.scan

import com.intellij.codeInsight.MetaAnnotationUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.uast.UastModificationTracker
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.toUElement
import kotlin.streams.asSequence

object ComponentScanUtil {
  /**
   * Separate keys keep the production-only map and the with-tests map from overwriting each other
   * in the module's cached values.
   */
  private val MODEL_KEY = Key.create<CachedValue<Map<String, ComponentScanModel?>>>("ComponentScanUtil.model")
  private val MODEL_WITH_TESTS_KEY = Key.create<CachedValue<Map<String, ComponentScanModel?>>>("ComponentScanUtil.modelWithTests")

  @RequiresReadLock
  fun getComponentScanMetaAnnotationsModel(module: Module, includeTests: Boolean): Map<String, ComponentScanModel?> {
    // The map is cached per module and test scope and rebuilt when UAST-relevant code or project roots change, so
    // callers get a shared result.
    return CachedValuesManager.getManager(module.project).getCachedValue(
      module, if (includeTests) MODEL_WITH_TESTS_KEY else MODEL_KEY, CachedValueProvider {
      // A value is null where no ComponentScan is found on the type or it has no UAST form; such
      // entries still stay in the map.
      val componentScanAnnotations = MetaAnnotationUtil.getAnnotationTypesWithChildren(
        module,
        "org.springframework.context.annotation.ComponentScan",
        includeTests,
      )

      // Annotations without a qualified name are dropped
      @Suppress("UNCHECKED_CAST")
      val anno2componentScan = componentScanAnnotations
        .associateWith { getComponentScanMetaAnnotation(it) }
        .mapValues { entry ->
          entry.value.toUElement(UAnnotation::class.java)?.let { ComponentScanModel.parse(it) }
        }
        .mapKeys { it.key.qualifiedName }
        .filterKeys { it != null } as Map<String, ComponentScanModel?>

      CachedValueProvider.Result.create(
        anno2componentScan,
        UastModificationTracker.getInstance(module.project),
        ProjectRootManager.getInstance(module.project)
      )
    }, false)
  }

  /**
   * Returns the first ComponentScan met while walking the annotations on anno, or null when the
   * stream is empty; any further matches are ignored.
   */
  private fun getComponentScanMetaAnnotation(anno: PsiClass): PsiAnnotation? {
    val stream = MetaAnnotationUtil.findMetaAnnotations(anno, listOf("org.springframework.context.annotation.ComponentScan"))
    return stream.asSequence().firstOrNull()
  }
}
