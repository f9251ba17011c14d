/*
 * Wraps a TestEnvironmentMasterDetails component as a wizard step and delegates its UI, validation
 * and help id to it. _init asks it to create its configurables. On commit, the selected test
 * context and test components are copied into the model.
 */
package com.telsaria.ampsbb.test.gui.wizard.steps

import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.ui.TestEnvironmentMasterDetails
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

/**
 * UI step for generating Spring tests.
 * Allows user to configure the test environment: test context and test components.
 *
 */
class TestEnvironmentStep(
        context: TestGenerationContext,
        val model: TestGenerationModel
) : TestGenerationStep(context) {

    /**
     * Registered under this step, so the master-details is disposed together with the step.
     */
    private val masterDetails: TestEnvironmentMasterDetails = TestEnvironmentMasterDetails(context, model).also { Disposer.register(this, it) }

    override fun getCaption(): String = TestGenerationBundle.message("spring.test.wizard.steps.environment.title")

    override fun getComponent(): JComponent = masterDetails.createComponent()

    override fun validateAll(): List<ValidationInfo> = masterDetails.validateAll()

    override fun _init() {
        masterDetails.createConfigurables()
    }

    override fun getHelpId(): String? = masterDetails.getHelpId()

    override fun _commit(finishChosen: Boolean) {
        // Overwrites any testContext the model already held.
        model.testContext = masterDetails.testContext()
        model.components = masterDetails.testComponents()
    }
}
