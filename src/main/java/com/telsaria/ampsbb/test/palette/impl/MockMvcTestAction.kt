/*
 * Registers the MockMvc web test action with its localized title.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampsbb.test.model.WebTestType
import com.telsaria.ampsbb.test.msg.TestGenerationBundle

class MockMvcTestAction : WebTestAction(WebTestType.MOCK_MVC,
        TestGenerationBundle.message("spring.test.mock-mvc.title")
)
