/*
 * Prefixes a request mapping's paths with the class-level root paths, as one link in a
 * RequestMappingUAnnotationParser chain. Root paths come from precomputedRootPaths when that list
 * is given. Otherwise they come from the first request mapping annotation on originalClass, or on
 * the class that contains the annotated method, and RMPathsParser reads them.
 */
package com.telsaria.ampsbb.model.spring.controller

import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

internal class RMRootPathsCollector(
        next: RequestMappingUAnnotationParser? = null,
        var originalClass: UClass? = null,
        private val precomputedRootPaths: List<String>? = null
) : RequestMappingUAnnotationParser(next) {

    override fun doParse(uAnnotation: UAnnotation, prevResult: RequestMapping): RequestMapping {
        // A precomputed list that is non-null but empty returns prevResult unchanged and does not
        // fall back to looking up the class.
        val rootPaths = if (precomputedRootPaths != null) {
            precomputedRootPaths.takeIf { it.isNotEmpty() } ?: return prevResult
        } else {
            val currentClass = originalClass
                    ?: uAnnotation.getParentOfType<UMethod>()?.getContainingUClass()
                    ?: return prevResult
            getRequestMappingPaths(currentClass).takeIf { it.isNotEmpty() } ?: return prevResult
        }
        // With no method-level path, the root paths become the whole path list as they stand.
        return if (prevResult.path.isEmpty()) {
            prevResult.copy(path = rootPaths)
        } else {
            val newPaths = appendRootPaths(prevResult, rootPaths)
            prevResult.copy(path = newPaths)
        }
    }

    private fun appendRootPaths(prevResult: RequestMapping, rootPaths: List<String>): List<String> {
        val defaultPaths = prevResult.path.map { it.removePrefix("/") }
        // Every root is joined to every method path, with roots in the outer loop; roots [/api/,
        // /v2] and paths [/users, ""] give [/api/users, /api, /v2/users, /v2].
        return rootPaths.asSequence()
            .map { it.removeSuffix("/") }
            .flatMap { rootPath ->
                defaultPaths.map { path -> if (path.isBlank()) rootPath else "$rootPath/$path" }
            }
            .toList()
    }

    private fun getRequestMappingPaths(uClass: UClass): List<String> {
        val annotation = with(RequestMappingUtils) { uClass.findRequestMappingAnnotations() }.firstOrNull() ?: return emptyList()
        val uAnnotation = annotation.toUElement(UAnnotation::class.java) ?: return emptyList()
        return RMPathsParser().parse(uAnnotation)?.path ?: emptyList()
    }
}
