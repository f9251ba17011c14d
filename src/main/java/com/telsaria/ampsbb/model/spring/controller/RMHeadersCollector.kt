/*
 * Reads the annotation's declared headers array into the request mapping, overwriting any earlier
 * headers; a null Java PSI view leaves the headers empty.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampjpb.util.getDeclaredStringArray
import org.jetbrains.uast.UAnnotation

internal class RMHeadersCollector(next: RequestMappingUAnnotationParser? = null) : RequestMappingUAnnotationParser(next) {

    override fun doParse(uAnnotation: UAnnotation, prevResult: RequestMapping): RequestMapping {
        val headers = uAnnotation.javaPsi
            ?.getDeclaredStringArray("headers")
            ?: emptyList()

        return prevResult.copy(headers = headers)
    }
}
