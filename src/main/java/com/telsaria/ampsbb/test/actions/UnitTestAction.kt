package com.telsaria.ampsbb.test.actions

import com.telsaria.ampsbb.test.msg.TestGenerationBundle

/**
 * Unit-test variant of the simple test action with its own title.
 */
class UnitTestAction : CreateSimpleTestAction(
    TestGenerationBundle.message("spring.test.simple.unit.action.title")
)
