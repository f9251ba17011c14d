/*
 * Picks the annotation FQN resolver for a module and annotation by scanning the inherited resolver
 * list in order and taking the first match, or null if none matches. A constraint annotation can
 * go to the Jakarta Validation resolver even when the module filter would reject it, but only when
 * the jakarta NotNull constraint class is found in the module's libraries.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationFqnResolver
import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation
import com.telsaria.ampjpb.ed.JakartaValidationAnnotationFqnResolver
import com.telsaria.ampjpb.ed.JpaFqnResolverProvider
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

internal class SbbJpaFqnResolverProvider(project: Project) : JpaFqnResolverProvider(project) {

    override fun getAnnotationResolver(module: Module?, annotation: AnnotationDescriptor): AnnotationFqnResolver? {
        return annotationResolvers.find {
            when {
                // Constraint annotations go to the Jakarta Validation resolver when the library is available,
                // otherwise the regular module filter applies
                it is JakartaValidationAnnotationFqnResolver && annotation is JpaConstraintAnnotation
                        && isJakartaValidationAvailable(module)
                        && it.isAcceptable(annotation) -> true

                else -> getFilter(module)(it) && it.isAcceptable(annotation)
            }
        }
    }

    /**
     * The NotNull constraint class stands in for the whole jakarta.validation library. The
     * short-circuit above means this library lookup runs only for the Jakarta resolver paired with
     * a constraint annotation.
     */
    private fun isJakartaValidationAvailable(module: Module?): Boolean {
        return HProjectUtils.isClassAvailableInLibraries(
            project,
            module,
            "jakarta.validation.constraints." + JpaConstraintAnnotation.NotNull
        )
    }
}
