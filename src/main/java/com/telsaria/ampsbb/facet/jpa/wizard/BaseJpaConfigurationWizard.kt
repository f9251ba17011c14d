/*
 * Runs a multi-step wizard that enables Spring Data JPA in a module, with one
 * EnableSpringDataJpaModel that each step can reach through the wizard passed to it. Moving to the
 * next step validates first, combining the current step's own checks with the base wizard's, and
 * moves focus to the first problem's component. Only problems that disable OK block the move,
 * while the rest are shown and tracked and the wizard still advances. The wizard counts as
 * finished at the base class's last step or as soon as isLastWizardStep is set.
 */
package com.telsaria.ampsbb.facet.jpa.wizard

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.dbmigration.sql.SqlConfigurationModel
import com.telsaria.ampsbb.facet.jpa.wizard.steps.AdditionalJpaLibrariesStep
import com.telsaria.ampsbb.facet.jpa.wizard.steps.DbMigrationStep
import com.telsaria.ampsbb.facet.jpa.wizard.steps.EnableJpaWizardStep
import com.telsaria.ampsbb.facet.jpa.wizard.steps.JpaPropertiesStep
import com.telsaria.ampsbb.facet.jpa.wizard.steps.NewJpaConfigurationStep
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.telsaria.ampsbb.structure.configuration.jpa.EnableSpringDataJpaModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.wm.IdeFocusManager

open class BaseJpaConfigurationWizard(title: String,
                                      val module: Module,
                                      var propertySource: PropertySource? = null): SpringAbstractWizard<EnableJpaWizardStep>(title, module.project) {
    val model: EnableSpringDataJpaModel = EnableSpringDataJpaModel(
            DbMigrationModel.Sql(SqlConfigurationModel.default(), true, null)
    )

    protected val newJpaConfigurationStep = NewJpaConfigurationStep(this, project)
    protected val jpaPropertiesStep = JpaPropertiesStep(this)
    protected val dbMigrationStep = DbMigrationStep(this)
    protected val additionalJpaLibrariesStep = AdditionalJpaLibrariesStep(this)

    val steps: ArrayList<EnableJpaWizardStep>
        get() = mySteps

    var isLastWizardStep = false

    override fun proceedToNextStep() {
        var infoList = doValidateAll()
        if (!infoList.isEmpty()) {
            validate()
            val info = infoList.first()
            val component = info.component
            if (component != null && component.isVisible) {
                // Hidden components are skipped because focus cannot land on them.
                IdeFocusManager.getInstance(null).requestFocus(component, true)
            }
            updateErrorInfo(infoList)
            startTrackingValidation()
            if (infoList.any { !it.okEnabled }) {
                return
            }
        }
        super.proceedToNextStep()
    }

    override fun isLastStep(): Boolean {
        // Setting isLastWizardStep lets the wizard end before its final step.
        return super.isLastStep() || isLastWizardStep
    }

    override fun getHelpID(): String? = SpringHelpConstants.SpringDoc.jpa

    override fun doValidateAll(): List<ValidationInfo> {
        // A current step that is not an EnableJpaWizardStep adds no checks; step results come
        // before the base results, so the first problem focused is a step problem when there is
        // one.
        val currentWizardStep = currentStepObject as? EnableJpaWizardStep
        val validateAll = currentWizardStep?.validateAll() ?: emptyList()
        return validateAll + super.doValidateAll()
    }

    override val configurableName get() = "JPA"

    override val configureTooltip get() = "Open JPA Settings for plugin"
}
