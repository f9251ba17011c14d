/*
 * Opens the What's New screen on project startup when the plugin's major or minor version is newer
 * than the one stored in ScreenSettings. Tests, headless runs and projects that
 * ComponentVisibilityFilter rejects are skipped. After a successful show, the current plugin
 * version is stored so the screen is not shown again for it.
 */
package com.telsaria.ampsbb.whatsNew

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.util.application
import com.intellij.util.text.SemVer

class WhatsNewProjectActivity : ProjectActivity {

    override suspend fun execute(project: Project) {
        if (application.isUnitTestMode || application.isHeadlessEnvironment) return

        // smartReadAction waits for indexing to finish, so the filter runs against a project in
        // smart mode.
        val isNotAcceptable = smartReadAction(project) { ComponentVisibilityFilter.isNotAcceptable(project) }
        if (isNotAcceptable) return

        if (!needToShowWhatsNew()) return

        showWhatsNew(project)
    }

    private fun needToShowWhatsNew(): Boolean {
        val pluginVersion = getPluginSemVer() ?: return false
        // A missing or unparseable stored version means the screen was never shown, so it should
        // be shown now.
        val whatsNewVersion = getWhatsNewShownForSemVer() ?: return true
        return compareSemVerBaseLines(whatsNewVersion, pluginVersion) < 0
    }

    private fun getPluginSemVer() =
        HProjectUtils.getPluginDescriptor()?.version?.let { HProjectUtils.parseSemVerFromText(it) }

    private fun getWhatsNewShownForSemVer() =
        ScreenSettings.getInstance().state.whatsNewShownFor?.let { HProjectUtils.parseSemVerFromText(it) }

    /**
     * Patch numbers are ignored: stored 1.4.9 against plugin 1.5.0 gives 4-5 = -1, so the screen
     * shows; 1.5.0 against 1.5.3 gives 0, so it is skipped.
     */
    private fun compareSemVerBaseLines(first: SemVer, second: SemVer) =
        if ((first.major - second.major) != 0) {
            first.major - second.major
        } else {
            first.minor - second.minor
        }

    private fun showWhatsNew(project: Project) {
        val shown = WhatsNewScreenHelper(project).showWhatsNewScreen()
        // Only a newly opened screen records the version; any false result leaves the stored value
        // unchanged, so a later startup tries again.
        if (shown) {
            val sem = getPluginSemVer()
            if (sem != null) {
                ScreenSettings.getInstance().state.whatsNewShownFor = sem.rawVersion
            }
        }
    }
}
