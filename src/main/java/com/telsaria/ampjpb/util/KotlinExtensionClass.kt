/*
 * Implements the Kotlin-support check inside a read action, so a module qualifies if the Kotlin
 * plugin is enabled for it or its module group is configured for Kotlin.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import org.jetbrains.kotlin.idea.base.projectStructure.toModuleGroup
import org.jetbrains.kotlin.idea.configuration.hasKotlinPluginEnabled
import org.jetbrains.kotlin.idea.configuration.isModuleConfigured

class KotlinExtensionClass : KotlinExtension {
    override fun isKotlinSupport(module: Module): Boolean  = runReadAction {
            module.hasKotlinPluginEnabled() || module.toModuleGroup().isModuleConfigured()
    }

}
