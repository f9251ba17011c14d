/*
 * Modal dialog that asks for a value for each URL template variable and each request parameter
 * before a controller URL is opened. Text fields are bound to two mutable maps keyed by variable
 * or parameter, so the entered text ends up there. Path-value fields come first. The request-param
 * section is drawn after them, and its spacing and focus depend on whether any path fields were
 * drawn. Blank values are rejected on apply for every path variable and for required parameters
 * only.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.util.titledSeparator
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class OpenControllerUrlDialog(
    private val templateVars: List<String>,
    private val requestParams: List<RequestParam>,
    project: Project
) : HDialogWrapper(project) {

    /**
     * Every key starts as an empty string, so the bindText getter's !! cannot fail for a listed
     * variable.
     */
    val urlPathValues = templateVars.associateWith { "" }.toMutableMap()

    val requestParamValues = requestParams.associateWith { "" }.toMutableMap()

    init {
        title = "Open in Browser"
        init()
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            // hasUiAbove is passed as true only when no path-value fields were drawn; in that case
            // the request-param separator gets a small top gap and its first field takes focus.
            val hasPathValuesFields = renderPathValues(this)
            renderRequestParams(this, !hasPathValuesFields)
        }
    }

    private fun renderRequestParams(panel: Panel, hasUiAbove: Boolean) {
        if (requestParams.isEmpty()) return
        panel.titledSeparator("Request Params").apply {
            if (hasUiAbove) {
                topGap(TopGap.SMALL)
            }
        }
        panel.indent {
            requestParams.forEachIndexed { i, requestParam ->
                row(requestParam.name) {
                    label(" =")
                    textField()
                        .bindText({ requestParamValues[requestParam]!! },
                            { requestParamValues[requestParam] = it })
                        .validationOnApply {
                            // Optional parameters may stay blank; only required ones fail
                            // validation.
                            if (requestParam.required && it.text.isBlank()) {
                                error("Parameter must not be empty")
                            } else null
                        }
                        .align(AlignX.FILL)
                        .applyToComponent {
                            if (!requestParam.required) {
                                // The default value is shown only as placeholder text and is never
                                // written into requestParamValues.
                                emptyText.text = requestParam.defaultValue ?: ""
                            }
                        }
                        .apply {
                            if (hasUiAbove && i == 0) {
                                this.focused()
                            }
                        }
                }
            }
        }
    }

    private fun renderPathValues(panel: Panel): Boolean {
        if (templateVars.isEmpty()) return false

        panel.titledSeparator("Path Values")
        panel.indent {
            templateVars.forEachIndexed { i, t ->
                row(t.replace("{", "").replace("}", "")) {
                    label(" =")
                    textField()
                        .bindText({ urlPathValues[t]!! }, { urlPathValues[t] = it })
                        .validationOnApply { if (it.text.isBlank()) error("Parameter must not be empty") else null }
                        .align(AlignX.FILL)
                        .apply { if (i == 0) this.focused() }
                }
            }
        }.let { return true }
    }

    override fun commit() {
        applyFields()
    }

}
