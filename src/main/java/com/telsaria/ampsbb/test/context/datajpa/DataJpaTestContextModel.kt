/*
 * Holds the choices for a @DataJpaTest context; the first three fields are its own, and the rest
 * pass to TestContextModel.
 */
package com.telsaria.ampsbb.test.context.datajpa

import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.test.model.DirtiesContext
import com.telsaria.ampsbb.test.model.TestContextModel

/**
 * The defaults match the configurable's initial property values and the values the configurer
 * skips.
 */
class DataJpaTestContextModel(
        val showSql: Boolean = false,
        val bootstrapMode: JpaBootstrapMode = JpaBootstrapMode.DEFAULT,
        val useDefaultFilters: Boolean = true,
        recordApplicationEvents: Boolean = false,
        dirtiesContext: DirtiesContext? = null,
        profiles: List<String> = emptyList()
) : TestContextModel(recordApplicationEvents, dirtiesContext, profiles)
