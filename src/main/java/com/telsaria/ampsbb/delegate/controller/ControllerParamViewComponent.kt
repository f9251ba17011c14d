/*
 * Builds the settings form for one controller delegate parameter and keeps the parameter model in
 * step with it. Edits to the alias and validate fields are written straight into the model and
 * announced through the dialog state. A subscription to that state refreshes whether the alias row
 * is shown when this parameter changes. renderText builds the HTML label, and onClose reports an
 * alias change once, comparing against the value captured when the panel was built.
 */
package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.javaIdentifier
import com.telsaria.ampsbb.delegate.ui.SelectDelegateMethodPanel
import com.telsaria.ampsbb.delegate.ui.param.PsiParamViewComponent
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.NamedColorUtil

class ControllerParamViewComponent(
    state: DelegateDialogState,
    override val delegateParam: ControllerDelegationParameterModel
) : PsiParamViewComponent(state, delegateParam) {
    /**
     * Alias-or-name captured when the panel is built; onClose compares against it and then resets
     * it, so the same change is not reported twice.
     */
    private var originalAlias: String? = null
    private val alias = propertyGraph.lazyProperty { delegateParam.alias ?: "" }
    private val validate = propertyGraph.lazyProperty { delegateParam.validate }
    /**
     * Drives both the alias row's visibility and the alias suffix in renderText, following the
     * parameter's request type.
     */
    private val canHaveAlias = propertyGraph.lazyProperty { delegateParam.requestType.canHaveAlias }

    init {
        // Only events for this exact parameter refresh canHaveAlias, for example after its request
        // type becomes RequestBody, which hides the alias row.
        state.subscribe(this) {
            if (it == delegateParam) {
                canHaveAlias.set(delegateParam.requestType.canHaveAlias)
            }
        }
        // Each alias edit writes the model at once and publishes the old and new values, so
        // clearing an alias of "id" publishes ("id", null).
        alias.afterChange {
            // a blank alias is stored as no alias
            val newAlias = if (it.isBlank()) null else it
            val prevAlias = delegateParam.alias
            delegateParam.alias = newAlias
            state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevAlias, newAlias))
        }
        validate.afterChange {
            val prevValidate = delegateParam.validate
            delegateParam.validate = it
            state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevValidate, it))
        }
    }

    override fun renderText(): String = buildString {
        append("<html>")
        append("<span>")
        val alias = delegateParam.alias
        append(delegateParam.resultName)
        if (delegateParam.required) {
            append("<span style='color: red'>*</span>")
        }
        // The suffix is shown only when the request type allows aliases, so an alias left on a
        // RequestBody parameter stays hidden.
        if (!alias.isNullOrBlank() && canHaveAlias.get()) {
            val color = NamedColorUtil.getInactiveTextColor()
            append("&nbsp;<span style='color: rgb(${color.red}, ${color.green}, ${color.blue})'>as&nbsp;$alias</span>")
        }
        append("</span>")
        append("</html>")
    }

    override fun createPanel(): DialogPanel {
        val panel = panel {
            originalAlias = delegateParam.aliasOrName
            row(SpringBundle.title("spring.delegate.param.name")) {
                textField()
                    .bindText(name)
                    .align(AlignX.FILL)
                    .mandatory()
                    .javaIdentifier()
                    .applyToComponent {
                        requestFocus()
                    }
            }
            row(SpringBundle.title("spring.delegate.param.alias")) {
                textField()
                    .bindText(alias)
                    .align(AlignX.FILL)
            }.visibleIf(canHaveAlias)
            row(SpringBundle.title("spring.delegate.param.isRequired")) {
                checkBox(" ")
                    .bindSelected(isRequired)
            }
            // The validate row appears only for types that are neither predefined nor primitive,
            // and only when the Valid annotation class resolves in the module.
            if (!delegateParam.isPredefined(project) && !delegateParam.isPrimitive(project) && isEnableValidationLibrary()) {
                row(SpringBundle.title("spring.delegate.param.validate")) {
                    checkBox(" ")
                        .bindSelected(validate)
                }
            }
        }
        // Registers the validators declared on the fields, such as mandatory and javaIdentifier,
        // with this component as their parent disposable.
        panel.registerValidators(this)
        return panel
    }

    override fun onClose() {
        super.onClose()
        // Checked once at close, so several alias edits in one session yield a single event
        // carrying the first and last values.
        if (originalAlias != delegateParam.aliasOrName) {
            state.modelUpdated(AliasUpdatedModel(delegateParam, originalAlias, delegateParam.aliasOrName))
            originalAlias = delegateParam.aliasOrName
        }
    }

    private fun isEnableValidationLibrary(): Boolean {
        return JavaEeClasses.Validation.Valid.getFqnOptional(project, module).isPresent
    }

    /**
     * Payload sent by onClose, letting subscribers tell a finished alias change apart from the
     * UpdatedValuesModel events sent on each edit.
     */
    class AliasUpdatedModel(
        val model: ControllerDelegationParameterModel,
        val originalAlias: String?,
        val newAlias: String?
    )
}
