/*
 * Builds a RequestMapping from a UAST annotation by running a singly linked chain of parsers, each
 * refining the result of the one before it. The factories link the stock parsers in a fixed order
 * with plus, which mutates the tail's next link, so appending changes the chain in place.
 * withPrefix then puts a base path in front of every collected path.
 */
package com.telsaria.ampsbb.model.spring.controller

import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass

abstract class RequestMappingUAnnotationParser(
        var next: RequestMappingUAnnotationParser? = null
) {
    fun parse(uAnnotation: UAnnotation, prevResult: RequestMapping = RequestMapping()): RequestMapping {
        // Recursion continues through next, so the last parser's output is the final result.
        return doParse(uAnnotation, prevResult)
                .let { next?.parse(uAnnotation, it) ?: it }
    }

    protected abstract fun doParse(uAnnotation: UAnnotation,
                                   prevResult: RequestMapping): RequestMapping

    operator fun plus(another: RequestMappingUAnnotationParser): RequestMappingUAnnotationParser {
        // Walks the next links to the tail and attaches another there, then returns the unchanged
        // head; any parsers already chained after another come along with it.
        generateSequence(this){ it.next }
                .last()
                .next = another

        return this
    }

    companion object {

        fun createDefaultParser(hostPath: String? = null,
                                originalClass: UClass? = null,
                                precomputedRootPaths: List<String>? = null): RequestMappingUAnnotationParser {
            return sequenceOf(
                    RMNameCollector(),
                    RMPathsParser(),
                    RMMethodsParser(),
                    RMHeadersCollector(),
                    RMConsumesAndProduceCollector(),
                    RMRootPathsCollector(originalClass = originalClass, precomputedRootPaths = precomputedRootPaths),
                    RMRequestParamsCollector()
            )   .reduce { acc, rmUAnnotationParser -> acc + rmUAnnotationParser }
                    .also {
                        // The result of plus is discarded because plus already links
                        // HostPathAppender after the tail, which makes it run last.
                        if (hostPath != null) {
                            it + HostPathAppender(hostPath)
                        }
                    }
        }

        fun createParserWithoutRootPath(): RequestMappingUAnnotationParser {
            return sequenceOf(
                    RMNameCollector(),
                    RMPathsParser(),
                    RMMethodsParser(),
                    RMHeadersCollector(),
                    RMConsumesAndProduceCollector(),
                    RMRequestParamsCollector()
            )   .reduce { acc, rmUAnnotationParser -> acc + rmUAnnotationParser }
        }
    }
}

fun RequestMapping.withPrefix(prefix: String): RequestMapping {
    // Example: prefix "/api/" and path " /users" give "/api/users"; an empty path list stays
    // empty.
    val prefixWithoutSlash = prefix.removeSuffix("/")

    val finalPath = this.path
            .asSequence()
            .map(String::trim)
            .map { it.removePrefix("/") }
            .map { "$prefixWithoutSlash/$it" }
            .toList()

    return this.copy(path = finalPath)
}
