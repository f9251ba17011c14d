/*
 * Names the kinds of bean class that can be generated, each with a localized title taken from the
 * bundle.
 */
package com.telsaria.ampsbb.action.bean.component

import com.telsaria.ampsbb.msg.SpringBundle

enum class SpringBeanType(val title: String) {
    SERVICE(SpringBundle.message("service.name")),
    COMPONENT(SpringBundle.message("component.name")),
    CONFIGURATION(SpringBundle.message("configuration.name"));

    /**
     * Preset lists of allowed types; the first holds service and component.
     */
    companion object {
        val ALL_EXCLUDE_CONFIGURATION = entries.filter { it != CONFIGURATION }
        val ONLY_SERVICE = listOf(SERVICE)
        val ONLY_CONFIGURATION = listOf(CONFIGURATION)
    }
}
