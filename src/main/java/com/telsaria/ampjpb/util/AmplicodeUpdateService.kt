/*
 * Keeps the IDE's list of custom plugin hosts pointing at the current repository and lets the user
 * start a plugin update check. The companion functions read and edit the stored plugin hosts in
 * UpdateSettings: legacy hosts are swapped for CURRENT_CUSTOM_REPOSITORY, and the host is added
 * when no known one is present. Under OpenIDE the host list is never touched. The project-level
 * service's updatePlugin may first ask the user to add the host, then runs a cancellable update
 * check that ends by opening the plugin settings page filtered by the plugin's name.
 */
package com.telsaria.ampjpb.util

import com.intellij.icons.AllIcons
import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.updateSettings.impl.UpdateChecker
import com.intellij.openapi.updateSettings.impl.UpdateSettings

@Service(Service.Level.PROJECT)
class AmplicodeUpdateService(private val project: Project) {

    companion object {

        /**
         * Legacy hosts: any of them counts as an existing custom repository, and the migration in
         * checkAndAddRepositoryIfNeed removes it.
         */
        private val oldRepositories = setOf<String>(
          "https://legacy-storage.example/plugin-marketplace/friday/updatePlugins-friday.xml",
          "https://plugin-vendor.example/jetbrains-marketplace")
        const val CURRENT_CUSTOM_REPOSITORY = "https://plugin-vendor.example/marketplace"

        /**
         * Returns true under OpenIDE without changes, true after adding the host when none was
         * known, and true after replacing legacy entries; it returns false only when the current
         * host is already stored and no legacy host was removed.
         */
        @JvmStatic
        fun checkAndAddRepositoryIfNeed(): Boolean {
            if (HProjectUtils.isOpenIde()) {
                // don't add repositories for OpenIDE
                return true
            }
            return if (hasCustomRepository()) {
                val storedPluginHosts = UpdateSettings.getInstance().storedPluginHosts
                // removeIf reports whether at least one legacy entry was removed, and that decides
                // whether the current host is appended.
                val removeHostIf = storedPluginHosts
                  .removeIf { oldRepositories.contains(it) }
                if (removeHostIf) {
                    addCustomRepository()
                    return true
                }
                false
            } else {
                addCustomRepository()
                true
            }
        }

        /**
         * @return <code>true</code> if the current or an old custom repository is among the stored plugin hosts
         */
        fun hasCustomRepository(): Boolean {
            return UpdateSettings.getInstance().storedPluginHosts
              .any { it == CURRENT_CUSTOM_REPOSITORY || oldRepositories.contains(it) }
        }

        /**
         * Appends to the state's pluginHosts without checking whether the host is already listed.
         */
        private fun addCustomRepository() {
            UpdateSettings.getInstance().state.pluginHosts.add(CURRENT_CUSTOM_REPOSITORY)
        }

        @JvmStatic
        fun getInstance(project: Project): AmplicodeUpdateService {
            return project.service<AmplicodeUpdateService>()
        }
    }

    fun updatePlugin() {
        // The user is asked only when no known host is stored and the IDE is not OpenIDE;
        // answering anything but YES ends without an update check.
        if (!hasCustomRepository() && !HProjectUtils.isOpenIde()) {
            val dialogResult = Messages.showYesNoDialog(
              project,
              "We couldn't find the Amplicode repository. You probably installed Amplicode using a *.zip archive. Would you like us to add the Amplicode repository to update the plugin automatically?"
                .format(CURRENT_CUSTOM_REPOSITORY),
              "Amplicode Update Plugin",
              AllIcons.General.InformationDialog
            )
            if (dialogResult === Messages.YES) {
                // The host is added inside a write command action, and invokeLater makes the check
                // start only after this event has finished.
                WriteCommandAction.runWriteCommandAction(project) {
                    addCustomRepository()
                }
                ApplicationManager.getApplication().invokeLater {
                    checkAndUpdatePlugin()
                }
            }
        } else {
            checkAndUpdatePlugin()
        }
    }

    private fun checkAndUpdatePlugin() {
        // The third argument makes the task cancellable by the user.
        ProgressManager.getInstance().run(object : Task.Backgroundable(project, IdeBundle.message("updates.checking.progress"),
          true) {

            override fun run(indicator: ProgressIndicator) {
                // The indicator is passed so the update fetch runs with this task's progress and
                // cancellation; the dialog opens through invokeLater because run executes off the
                // UI thread.
                UpdateChecker.getInternalPluginUpdates(null, indicator)
                ApplicationManager.getApplication().invokeLater {
                    val configurable = PluginManagerConfigurable()
                    configurable.enableSearch("Amplicode")
                    ShowSettingsUtil.getInstance().editConfigurable(project, configurable)
                }
            }

            override fun isConditionalModal(): Boolean {
                return true
            }

            // isConditionalModal is always true, so this returns false and the task does not start
            // in the background.
            override fun shouldStartInBackground(): Boolean {
                return !isConditionalModal
            }
        })

    }
}
