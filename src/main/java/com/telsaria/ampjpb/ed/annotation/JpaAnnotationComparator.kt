/*
 * Declares the extension point for choosing the existing annotation that a new entity or attribute
 * annotation is placed after.
 */
package com.telsaria.ampjpb.ed.annotation

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface JpaAnnotationComparator {

    fun getEntityAnchorAnnotation(
        annotation: String,
        existingAnnotations: List<String>,
        project: Project,
        module: Module?
    ): String?

    fun getAttributeAnchorAnnotation(
        annotation: String,
        existingAnnotations: List<String>,
        project: Project,
        module: Module?
    ): String?

    companion object {
        val EP_NAME = ExtensionPointName.create<JpaAnnotationComparator>("com.telsaria.ampjpb.jpaAnnotationComparator")

        // Returns the first registered implementation, or null when no extension is registered.
        fun getInstance(project: Project): JpaAnnotationComparator? {
            return EP_NAME.extensions.firstOrNull()
        }
    }

}
