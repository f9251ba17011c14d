/*
 * Runs once each time a project opens, as a startup activity. In IDEs other than Ultimate, GigaIDE
 * and OpenIDE, it marks dotenv file names as ignored in the platform's plugin advertiser state for
 * that project. In the other three IDEs it does nothing.
 */
package com.telsaria.ampsbb.dotenv

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginAdvertiserExtensionsStateService

class DotEnvPluginSuggestionsDisabler : ProjectActivity {
    override suspend fun execute(project: Project) {
        if (!HProjectUtils.isUltimate() && !HProjectUtils.isGigaIde() && !HProjectUtils.isOpenIde()) {
            // outside Ultimate, GigaIDE and OpenIDE, stop the IDE from advertising plugins for .env files
            val extensionDataProvider =
                PluginAdvertiserExtensionsStateService.ExtensionDataProvider(
                    PluginAdvertiserExtensionsStateService.getInstance(),
                    project
                )
            // Both the exact name ".env" and the pattern "*.env" are registered, so a bare .env
            // file and names such as prod.env are covered.
            listOf(".env", "*.env").forEach {
                extensionDataProvider.ignoreExtensionOrFileNameAndInvalidateCache(it)
            }
        }
    }
}
