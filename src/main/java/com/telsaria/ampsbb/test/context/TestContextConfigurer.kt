/*
 * Writes a test-context model's settings onto a generated test class: its active profiles,
 * dirties-context class mode and record-application-events flag are each handed to
 * SpringTestContextManager together with the class's Java PSI element.
 */
package com.telsaria.ampsbb.test.context

import com.telsaria.ampsbb.test.TestConfigurationConfigurer
import com.telsaria.ampsbb.test.model.TestContextModel
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

abstract class TestContextConfigurer<T : TestContextModel>(val project: Project) : TestConfigurationConfigurer<T> {

    /**
     * Resolved once per instance for the project passed to the constructor.
     */
    protected val contextManager = SpringTestContextManager.getInstance(project)


    override fun configure(
        uClass: UClass,
        testModel: T,
        testGenerationModel: TestGenerationModel
    ) {
        // The Java PSI of the UAST class is the element each manager call edits.
        contextManager.setActiveProfiles(uClass.javaPsi, testModel.profiles)
        contextManager.setDirtiesContextClassMode(uClass.javaPsi, testModel.dirtiesContext)
        contextManager.setDirtiesContextClassMode(uClass.javaPsi, testModel.dirtiesContext)
        contextManager.setRecordApplicationEvents(uClass.javaPsi, testModel.recordApplicationEvents)
    }
}
