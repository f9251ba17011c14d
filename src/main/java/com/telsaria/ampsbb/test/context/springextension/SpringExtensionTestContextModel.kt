/*
 * Carries the SpringExtension context settings and adds no fields to TestContextModel; unlike
 * WebMvcContextModel, it passes no tested class names.
 */
package com.telsaria.ampsbb.test.context.springextension

import com.telsaria.ampsbb.test.model.DirtiesContext
import com.telsaria.ampsbb.test.model.TestContextModel

class SpringExtensionTestContextModel(
    recordApplicationEvents: Boolean = false,
    dirtiesContext: DirtiesContext? = null,
    profiles: List<String> = emptyList()
) : TestContextModel(recordApplicationEvents, dirtiesContext, profiles)
