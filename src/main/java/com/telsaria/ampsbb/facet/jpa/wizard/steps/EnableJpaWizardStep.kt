/*
 * Base for JPA wizard steps: it gives each step the wizard, the shared two-column grid layout
 * constraints, and a validation hook that reports no problems unless a step overrides it.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

import com.telsaria.ampsbb.facet.jpa.wizard.BaseJpaConfigurationWizard
import com.telsaria.ampsbb.util.MigUtil
import com.intellij.ide.wizard.StepAdapter
import com.intellij.openapi.ui.ValidationInfo

abstract class EnableJpaWizardStep(val wizard: BaseJpaConfigurationWizard) : StepAdapter() {
    protected val labelConstraints = MigUtil.TwoColumnsGrid.labelConstraints
    protected val labelInGroupConstraints = MigUtil.TwoColumnsGrid.labelInGroupConstraints
    protected val fieldConstraints = MigUtil.TwoColumnsGrid.fieldConstraints
    protected val fillConstraints = MigUtil.TwoColumnsGrid.fillRowConstraints

    open fun validateAll(): List<ValidationInfo> = listOf()
}
