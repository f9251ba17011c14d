/*
 * Copies the annotation's declared name string into the request mapping, overwriting any earlier
 * name; a null result, including a null Java PSI view, becomes an empty string.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampjpb.util.getDeclaredStringValue
import org.jetbrains.uast.UAnnotation

internal class RMNameCollector(
    next: RequestMappingUAnnotationParser? = null
) : RequestMappingUAnnotationParser(next) {

    override fun doParse(uAnnotation: UAnnotation, prevResult: RequestMapping): RequestMapping {
        val name = uAnnotation.javaPsi?.getDeclaredStringValue("name") ?: ""

        return prevResult.copy(name = name)
    }
}
