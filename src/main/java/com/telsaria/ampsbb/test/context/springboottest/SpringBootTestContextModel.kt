/*
 * Holds the @SpringBootTest options on top of the base context fields. Its defaults (port 8080,
 * the default enum values, no args) match the form's initial values, and the two enum fields may
 * be null.
 */
package com.telsaria.ampsbb.test.context.springboottest

import com.telsaria.ampsbb.test.model.DirtiesContext
import com.telsaria.ampsbb.test.model.TestContextModel

class SpringBootTestContextModel(
    recordApplicationEvents: Boolean = false,
    dirtiesContext: DirtiesContext? = null,
    profiles: List<String> = emptyList(),
    val webEnvironment: WebEnvironment? = WebEnvironment.default(),
    val port: Int = 8080,
    val useMainMethod: UseMainMethod? = UseMainMethod.default(),
    val args: List<String> = emptyList(),
    testedClassesFqn: List<String> = emptyList()
) : TestContextModel(recordApplicationEvents, dirtiesContext, profiles, testedClassesFqn)
