/*
 * Hands a qualified type name to the language's template helper for conversion, recomputing it on
 * every read. A missing helper throws.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.lang.Language
import com.intellij.openapi.project.Project

class ConvertedType(private val typeQName: String, private val project: Project,
                    private val language: Language) {
    val convertedType
        get() = TemplateHelper.getInstance(project, language)!!.convertType(typeQName, project)
}
