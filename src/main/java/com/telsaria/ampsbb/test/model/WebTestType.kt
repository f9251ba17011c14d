/*
 * Two styles of web test, based on MockMvc or RestTemplate.
 */
package com.telsaria.ampsbb.test.model

enum class WebTestType {
    MOCK_MVC,
    REST_TEMPLATE
}
