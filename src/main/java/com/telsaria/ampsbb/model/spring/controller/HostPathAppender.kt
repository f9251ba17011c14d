/*
 * Parser chain step that ignores the annotation and prefixes the previously parsed RequestMapping
 * with a fixed host path.
 */
package com.telsaria.ampsbb.model.spring.controller

import org.jetbrains.uast.UAnnotation

class HostPathAppender(
    private val hostPath: String,
    next: RequestMappingUAnnotationParser? = null
) : RequestMappingUAnnotationParser(next) {

    override fun doParse(uAnnotation: UAnnotation, prevResult: RequestMapping) = prevResult.withPrefix(hostPath)

}
