/*
 * Picks the fully qualified nullability annotation names to use, based on the project and an
 * optional module.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

object NullabilityUtils {

    fun getPreferredNullableAnnotation(project: Project, module: Module? = null): String {
        // When HProjectUtils.isJSpecifyProject is true, JSpecify's annotation is returned;
        // otherwise Spring's is returned.
        return if (HProjectUtils.isJSpecifyProject(project, module)) {
            "org.jspecify.annotations.Nullable"
        } else {
            "org.springframework.lang.Nullable"
        }
    }

    fun getPreferredNotNullAnnotation(project: Project, module: Module? = null): String {
        return if (HProjectUtils.isJSpecifyProject(project, module)) {
            "org.jspecify.annotations.NonNull"
        } else {
            "org.springframework.lang.NonNull"
        }
    }
}
