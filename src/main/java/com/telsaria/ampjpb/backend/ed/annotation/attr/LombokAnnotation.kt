/*
 * Base gate for Lombok annotations. isInsert allows them only for PSI-backed entities whose class
 * is written in Java and whose project LombokService reports as a Lombok project. Subclasses
 * combine this result with their own conditions.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.indexing.LombokService
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.intellij.lang.java.JavaLanguage

abstract class LombokAnnotation : Annotation() {

    override fun isInsert(attribute: EntityAttribute, entity: Entity): Boolean {
        return when (entity) {
            is EntityPsi -> {
                val psiClass = entity.psiClass ?: return false
                // Classes in any other language, such as Kotlin, return false.
                if (psiClass.language is JavaLanguage) {
                    val project = psiClass.project
                    LombokService.getInstance(project).isLombokProject
                } else
                    false
            }
            else -> false
        }
    }
}
