/*
 * On project startup in an Ultimate IDE, unregisters the JPQL language tied to the
 * com.telsaria.amplicode plugin unless the registry key enabling it in Ultimate is set. If the
 * plugin id is unknown or the plugin is not enabled, it stops without doing anything.
 */
package com.telsaria.ampsbb

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.jpql.ql.JpqlLanguage
import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry

class DisableJpqlForUltimateProjectActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        if (HProjectUtils.isUltimate()) {
            val settingValue = Registry.`is`("com.telsaria.amplicode.jpql.enableInUltimate")
            if (!settingValue) {
                unregisterAmplicodeJpql()
            }
        }
    }

    private fun unregisterAmplicodeJpql() {
        val id = PluginId.findId("com.telsaria.amplicode") ?: return
        val descriptor = PluginManager.getInstance().findEnabledPlugin(id) ?: return
        JpqlLanguage.unregisterLanguage(descriptor)
    }
}
