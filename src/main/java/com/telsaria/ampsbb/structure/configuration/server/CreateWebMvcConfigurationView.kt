/*
 * Builds the body of the web configuration dialog: the module's server settings form on top, then
 * a checkbox that enables an embedded class editor for a WebMvcConfigurer. The caller reads
 * serverSettingsModel, configurerModel and isCreateConfigurer after the dialog closes.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampsbb.settings.server.ServerSettingsManager
import com.telsaria.ampsbb.settings.server.ServerSettingsModel
import com.telsaria.ampsbb.settings.server.serverSettingsConfigurable
import com.telsaria.ampsbb.settings.server.toServerSettingsModel
import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.OnePixelDivider
import com.intellij.ui.SeparatorComponent
import com.intellij.ui.SeparatorOrientation
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected

internal class CreateWebMvcConfigurationView(module: Module, e: AnActionEvent) {

    private val serverSettingsConfigurable = ServerSettingsManager.getInstance(module.project)
        .serverSettingsConfigurable(module)

    /**
     * The class editor is preset to the name ApplicationWebMvcConfigurer and shows the class,
     * package and source root fields, plus the language field when needed. Its class field does
     * not take focus.
     */
    private val configurerView = object : WebMvcConfigurerView(e) {
        init {
            model.className = "ApplicationWebMvcConfigurer"
        }

        override fun buildPanel(panel: Panel) {
            with(panel) {
                classField(focused = false)
                packageField()
                sourceRootsField()
                languageFieldIfNeeded()
            }
        }
    }

    /**
     * The model is converted from the configurable's result on every read, so it reflects the form
     * as it stands when accessed.
     */
    val serverSettingsModel: ServerSettingsModel
        get() = serverSettingsConfigurable.getResultModel().toServerSettingsModel()

    val configurerModel: SimpleClassEditorView.Model
        get() = configurerView.model

    /**
     * Written from the checkbox through bindSelected, so it holds the user's choice only once the
     * panel's bindings have been applied.
     */
    var isCreateConfigurer: Boolean = false

    /**
     * Assigned while the first row is built; the second row reads it for enabledIf, so the two
     * rows must stay in this order.
     */
    private lateinit var createCheckBox: Cell<JBCheckBox>

    val panel: DialogPanel = panel {
        serverSettingsConfigurable.configurePanel(this)

        row {
            createCheckBox = checkBox("Create WebMvcConfigurer bean")
                .bindSelected(::isCreateConfigurer)
                .gap(rightGap = RightGap.SMALL)

            cell(SeparatorComponent(OnePixelDivider.BACKGROUND, SeparatorOrientation.HORIZONTAL))
                .align(AlignX.FILL)
                .align(AlignY.CENTER)
                .resizableColumn()
        }
            .topGap(TopGap.MEDIUM)

        row {
            panel { indent { configurerView.buildPanel(this) } }
                .align(AlignY.FILL)
                .apply {
                    // The editor panel stays disabled until the checkbox is ticked.
                    enabledIf(createCheckBox.selected)
                }
        }
            .topGap(TopGap.NONE)
    }
}
