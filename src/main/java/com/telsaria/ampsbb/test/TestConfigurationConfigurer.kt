/*
 * Single-method hook that applies a model T to a UClass alongside the TestGenerationModel; as a
 * fun interface it accepts a lambda.
 */
package com.telsaria.ampsbb.test

import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.model.TestModel
import org.jetbrains.uast.UClass

fun interface TestConfigurationConfigurer<T : TestModel> {

    fun configure(
        uClass: UClass,
        testModel: T,
        testGenerationModel: TestGenerationModel
    )

}
