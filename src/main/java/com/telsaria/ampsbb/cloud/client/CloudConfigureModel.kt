/*
 * Immutable carrier of Spring Cloud Config client settings passed between the dialog, the reader
 * and the configurer. Timeouts are strings, and blank text is the default for all text fields.
 */
package com.telsaria.ampsbb.cloud.client

class CloudConfigureModel (
    val isActuatorRefresh: Boolean = false,
    val enabled: Boolean = true,
    val import : String = "",

    val requestReadTimeout : String = "",
    val requestConnectTimeout : String = "",

    val name : String = "",
    val label : String = "",
    val username : String = "",
    val password : String = "",
    val token : String = "",

    val allowOverride : Boolean = true,
    val overrideSystemProperties : Boolean = true,
    val overrideNone: Boolean = false
)
