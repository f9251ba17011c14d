/*
 * Declares an extension point for checking Kotlin support in a module, and getInstanceOrNull
 * returns the last registered implementation for a project, or null if none is registered.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface KotlinExtension {
    fun isKotlinSupport(module: Module): Boolean
    companion object {
        val EP_NAME: ExtensionPointName<KotlinExtension> = ExtensionPointName.create("com.telsaria.ampjpb.kotlinExtension")

        @JvmStatic
        fun getInstanceOrNull(project: Project): KotlinExtension? {
            return EP_NAME.getExtensions(project).lastOrNull()
        }
    }
}
