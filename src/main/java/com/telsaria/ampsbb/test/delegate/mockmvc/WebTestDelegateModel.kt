/*
 * Holds the web test options, defaulting to MockMvc, type shown, security off and a fresh security
 * model.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampsbb.test.model.WebTestType

class WebTestDelegateModel(
        var testModelType: WebTestType = WebTestType.MOCK_MVC,
        var showTestModelType: Boolean = true,
        var applySecurity: Boolean = false,
        val securityModel: WebTestSecurityModel = WebTestSecurityModel()
)
