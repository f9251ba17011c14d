/*
 * Provides the project settings page where the user sets the path to the Yandex Cloud CLI
 * executable and sees that executable's version beneath the field. The text field is bound to
 * exePathProp, and each change starts a background lookup of the version. That lookup writes its
 * result to ycVersionProp, whose listener puts either the version or a not-found message into the
 * field's comment pane. The stored path is compared in isModified and written back in apply.
 */
package com.telsaria.ampintellij.yc.settings

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.telsaria.ampintellij.settings.fireApplied
import com.telsaria.ampintellij.yc.cli.YandexCliExecutorService
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.emptyText
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.textFieldWithBrowseButton
import com.intellij.util.text.nullize
import javax.swing.JEditorPane
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class YandexSettingsConfigurable(val project: Project) : Configurable, SearchableConfigurable {

    private val settings = YandexSettings.getInstance(project)
    private val state = settings.state
    private val defaultExePath = "yc"

    /**
     * Every version lookup is launched in this child scope, which is created with this
     * configurable as its argument.
     */
    private val coroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this)

    /**
     * When no path is stored, the field starts empty and its empty text shows "yc".
     */
    private val exePathProp = AtomicProperty(state.ycCliPath ?: "")
    private val ycVersionProp = AtomicProperty<String?>(null)

    private val exePath: String
        get() = exePathProp.get()

    /**
     * The comment pane stays null until createComponent runs, so the safe calls below skip writing
     * text before the panel exists.
     */
    private var ycVersionPane: JEditorPane? = null

    init {
        exePathProp.afterChange { refreshTerraformVersion() }

        ycVersionProp.afterChange {
            // A failed lookup yields null, and a CLI that returns blank output is handled the same
            // way; both show the not-found message.
            if (it.isNullOrBlank()) {
                ycVersionPane?.text = "Yandex Cloud CLI executable not found on specified path"
            } else {
                ycVersionPane?.text = it
            }
        }
    }

    override fun createComponent(): DialogPanel {
        return panel {
            row("Yandex Cloud CLI executable:") {
                textFieldWithBrowseButton()
                    .bindText(exePathProp)
                    .align(AlignX.FILL)
                    .applyToComponent { emptyText.text = defaultExePath }
                    .comment("")
                    .also {
                        ycVersionPane = it.comment
                    }
            }

            // This runs while the panel is being built, so the version line is filled as soon as
            // the page opens.
            refreshTerraformVersion()
        }
    }

    override fun isModified(): Boolean {
        // nullize maps empty field text to null, so an empty field counts as unchanged when no
        // path is stored.
        return state.ycCliPath != exePath.nullize()
    }

    override fun apply() {
        fireApplied(project)

        state.ycCliPath = exePath
    }

    private fun refreshTerraformVersion() {
        // Blank input such as "  " falls back to "yc".
        val actualExePath = exePathProp.get().takeIf { it.isNotBlank() } ?: defaultExePath
        coroutineScope.launch {
            val version = withContext(Dispatchers.IO) {
                withBackgroundProgress(project, "Obtaining Yandex Cloud CLI version") {
                    runCatching {
                        // runCatching plus getOrNull turns any exception from the CLI call into
                        // null.
                        YandexCliExecutorService.getInstance(project).getExecutableVersion(actualExePath, 2000)
                    }.getOrNull()
                }
            }
            // Setting this property fires the listener registered in init, which updates the pane
            // text.
            ycVersionProp.set(version)
        }
    }

    override fun getDisplayName(): String {
        return "Yandex Cloud"
    }

    override fun getId(): String {
        return ID
    }

    companion object {
        const val ID = "com.telsaria.ampintellij.yc.settings"
    }
}
