/*
 * Builds the settings form for the JDBC config server. It is a DialogPanel whose checkboxes and
 * text fields are bound to the properties of the given model. Values move from the UI into the
 * model only when apply or validateAll calls panel.apply(). JdbcCloudConfigModel.DEFAULT supplies
 * the placeholder texts.
 */
package com.telsaria.ampsbb.cloud.server.providers.jdbc

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.wizard.dependenciesToolbar
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class JdbcCloudConfigPanel(
    private val context: CloudConfigContext,
    private val provider: CloudConfigProvider<JdbcCloudConfigModel>,
    override val model: JdbcCloudConfigModel
) : CloudConfigConfigurable<JdbcCloudConfigModel> {
    /**
     * The panel is built once in init and returned unchanged by panel().
     */
    private val panel: DialogPanel
    override fun panel(): DialogPanel = panel

    init {
        panel = panel {
            // Inside this block, bare sql and defaultLabel refer to DEFAULT's values. model still
            // means the edited instance.
            with(JdbcCloudConfigModel.DEFAULT) {
                row {
                    checkBox(SpringCloudBundle.message("spring.cloud.config.server.profile.enable"))
                        .bindSelected(model::isEnabled)
                }

                row {
                    label(SpringCloudBundle.title("spring.cloud.config.server.jdbc.sql.caption"))
                }

                row {
                    withTooltip(textArea()
                        .bindText(model::sql)
                        .applyToComponent {
                            rows = 6
                            // An empty text area shows DEFAULT's query as placeholder text only.
                            // The model's sql is not filled in from it.
                            emptyText.text = sql
                        },
                        SpringCloudBundle.message("spring.cloud.config.server.jdbc.sql.tooltip")
                    )
                        .align(AlignX.FILL)
                }.topGap(TopGap.NONE)
                row(SpringCloudBundle.title("spring.cloud.config.server.jdbc.defaultLabel")) {
                    // An empty field shows "master" as a hint, while the model keeps whatever text
                    // was typed, including an empty string.
                    textField().bindText(model::defaultLabel).emptyText(defaultLabel)
                }
                row {
                    checkBox(SpringCloudBundle.message("spring.cloud.config.server.jdbc.failOnError"))
                        .bindSelected(model::failOnError)
                    // The context help repeats the tooltip text that the inspector attaches to the
                    // same fail-on-error property.
                    contextHelp(SpringCloudBundle.message("spring.cloud.config.server.jdbc.failOnError.tooltip"))
                }

                // Adds the toolbar for the provider's dependencies below the form fields.
                dependenciesToolbar(context, provider)
            }
        }
    }

    /**
     * Copies every bound component value into model.
     */
    override fun apply() {
        this.panel.apply()
    }

    override fun validateAll(): List<ValidationInfo> {
        // The model is updated before validation runs, so the values are written even when
        // validateAll then reports errors.
        this.panel.apply()
        return this.panel.validateAll()
    }

    /**
     * There is nothing to release here, since the panel needs no extra cleanup.
     */
    override fun dispose() {
    }


}
