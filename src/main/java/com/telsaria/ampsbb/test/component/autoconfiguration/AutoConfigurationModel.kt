/*
 * Holds the auto-configuration class picked for a test, or null for the blank default model; its
 * dependencies are just TestModel's defaults.
 */
package com.telsaria.ampsbb.test.component.autoconfiguration

import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.test.model.TestModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo

class AutoConfigurationModel(val classInfo : ExistingClassInfo? = null) : TestModel {

    override fun dependencies(): List<CandidateDependency> {
        return super.dependencies()
    }
}
