/*
 * Collects the path values of a request-mapping annotation and appends them to the paths already
 * gathered. When no path is declared, the root "/" is used. Otherwise each path goes through the
 * project's PropertyResolverService for the module that owns the source file.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.telsaria.ampsbb.util.parsePrimaryAttributeValue
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.getContainingUFile

internal class RMPathsParser(next: RequestMappingUAnnotationParser? = null) : RequestMappingUAnnotationParser(next) {

    override fun doParse(uAnnotation: UAnnotation, prevResult: RequestMapping): RequestMapping {
        val paths = uAnnotation.parsePrimaryAttributeValue("path")
            .run {
                // No declared path means the root mapping
                if (this.isEmpty()) {
                    listOf("/")
                } else {
                    val containingUFile = uAnnotation.getContainingUFile()
                    val psiFile = containingUFile?.sourcePsi
                    // The module is looked up only when the annotation lies in a UAST file that
                    // has a source PSI.
                    val psiModule = if (containingUFile != null && psiFile != null) {
                        psiFile.module()
                    } else {
                        null
                    }
                    if (psiModule != null) {
                        val propertyResolverService = PropertyResolverService.getInstance(psiModule.project)
                        map { propertyResolverService.resolvePropertyValue(it, psiModule) }
                    } else {
                        // When no module is found, the paths are kept exactly as declared.
                        this
                    }
                }
            }

        // The paths are appended, so a default "/" added here sits beside any earlier paths.
        return prevResult.copy(path = prevResult.path + paths)
    }
}
