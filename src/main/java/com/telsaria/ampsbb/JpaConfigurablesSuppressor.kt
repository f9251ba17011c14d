package com.telsaria.ampsbb

import com.intellij.ide.actions.ConfigurablesPatcher
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.ConfigurableWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

/**
 * Removes configurables whose id starts with the JPB plugin prefix, unless running in debug mode.
 */
class JpaConfigurablesSuppressor : ConfigurablesPatcher {
    override fun modifyOriginalConfigurablesList(
        originalConfigurables: MutableList<Configurable>,
        project: Project?
    ) {
        // In debug mode every configurable is kept.
        if (!Disposer.isDebugMode())
            // Only wrapped configurables are checked; a null id counts as no match and the item is
            // kept.
            originalConfigurables.removeIf { configurable ->
                configurable is ConfigurableWrapper && configurable.id?.startsWith(JPB_PLUGIN_PREFIX) ?: false
            }
    }

    companion object {
        /**
         * Built at runtime from two parts, so the full prefix is "com.telsaria.jpb.".
         */
        private val JPB_PLUGIN_PREFIX: String by lazy { "com.telsaria" + ".jpb." }
    }
}
