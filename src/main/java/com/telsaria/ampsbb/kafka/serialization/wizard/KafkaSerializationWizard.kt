/*
 * Runs a list of steps as a wizard dialog that carries a shared model. Once the base init has run,
 * validation tracking starts. Each pass asks only the current step for its results and enables
 * Next only when every result allows OK.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.telsaria.ampintellij.ui.wizard.AbstractWizardStepExKt
import com.telsaria.ampintellij.util.Validatable
import com.intellij.ide.wizard.AbstractWizardEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts

open class KafkaSerializationWizard<Model>(
    project: Project,
    steps: List<Step>,
    val model: Model,
    @NlsContexts.DialogTitle title: String
) :
    AbstractWizardEx(title, project, steps) {
    abstract class Step(@NlsContexts.DialogTitle title: String) : AbstractWizardStepExKt(title), Validatable

    override fun getDimensionServiceKey(): String =
        "com.telsaria.ampsbb.kafka.action.template.CreateKafkaTemplateWizard"

    override fun init() {
        super.init()
        startTrackingValidation()
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // A step that is not Validatable yields an empty list, which leaves Next enabled.
        val validationInfos = (currentStepObject as? Validatable)?.validateAll().orEmpty()
        nextButton.isEnabled = validationInfos.all { it.okEnabled }
        return validationInfos
    }
}
