/*
 * Holds the WebMvc test context settings. Tested class names are passed to the base model, and
 * useDefaultFilters, which is true unless set, is the only field added here.
 */
package com.telsaria.ampsbb.test.context.webmvc

import com.telsaria.ampsbb.test.model.DirtiesContext
import com.telsaria.ampsbb.test.model.TestContextModel

class WebMvcContextModel(
    testedClassesFqn: List<String> = emptyList(),
    val useDefaultFilters: Boolean = true,
    recordApplicationEvents: Boolean = false,
    dirtiesContext: DirtiesContext? = null,
    profiles: List<String> = emptyList(),
) : TestContextModel(recordApplicationEvents, dirtiesContext, profiles, testedClassesFqn)
