/*
 * Shows and edits a PSI-based delegation parameter in a dialog: a panel with a name field and a
 * "required" checkbox, plus an HTML label for the parameter list. Toggling the checkbox writes
 * straight into the parameter model and reports the old and new values to the dialog state. The
 * label marks required parameters with a red asterisk.
 */
package com.telsaria.ampsbb.delegate.ui.param

import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.javaIdentifier
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationParameterModel
import com.telsaria.ampsbb.delegate.ui.SelectDelegateMethodPanel
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

open class PsiParamViewComponent(
    state: DelegateDialogState,
    delegateParam: PsiDelegationParameterModel
) : DelegateParamViewComponent(state, delegateParam) {

    override val delegateParam = delegateParam
    /**
     * Read from the model lazily on first access, so the checkbox starts at the parameter's
     * current required flag.
     */
    protected val isRequired: GraphProperty<Boolean> = propertyGraph.lazyProperty { delegateParam.required }

    init {
        // The old flag is captured before it is overwritten so the state receives both values; for
        // example, unticking a required parameter sends (true, false).
        isRequired.afterChange {
            val prev = delegateParam.required
            delegateParam.required = it
            state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prev, it))
        }
    }

    /**
     * For a required parameter whose result name is id, this gives <html>id, then the red asterisk
     * span, then </html>.
     */
    override fun renderText(): String = buildString {
        append("<html>")
        append(delegateParam.resultName)
        if (delegateParam.required) append(REQUIRED_MARK)
        append("</html>")
    }

    override fun createPanel(): DialogPanel {
        return panel {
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
            row(SpringBundle.title("spring.delegate.param.isRequired")) {
                checkBox("")
                    .bindSelected(isRequired)
            }
        }.apply { registerValidators(this@PsiParamViewComponent) }
    }

    companion object {
        const val REQUIRED_MARK = "<span style='color: red'>*</span>"
    }
}
