/*
 * Fills the consumes and produces lists of a request mapping from the annotation's string-array
 * attributes, as one step in a chain of annotation parsers.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampjpb.util.getDeclaredStringArray
import org.jetbrains.uast.UAnnotation

internal class RMConsumesAndProduceCollector(
    next: RequestMappingUAnnotationParser? = null
) : RequestMappingUAnnotationParser(next) {

    override fun doParse(uAnnotation: UAnnotation, prevResult: RequestMapping): RequestMapping {
        val psiAnnotation = uAnnotation.javaPsi

        val consumes = psiAnnotation?.getDeclaredStringArray("consumes") ?: emptyList()
        val produce = psiAnnotation?.getDeclaredStringArray("produces") ?: emptyList()

        // Both lists overwrite the earlier result's values, and a null Java PSI view gives empty
        // lists.
        return prevResult.copy(consumes = consumes, produces = produce)
    }
}
