/*
 * Mutable bundle of target class info, an optional test context and component test models.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.ui.create.clazz.ClassInfo

class TestGenerationModel(
        var classInfo: ClassInfo,
        var testContext: TestContextModel? = null,
        var components: Collection<TestModel> = emptyList()
)
