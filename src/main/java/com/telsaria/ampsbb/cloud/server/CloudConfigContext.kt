/*
 * Carries the module being configured and a replaceable property source that configurers read.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.module.Module

class CloudConfigContext(
    val module: Module,
    var propertySource: PropertySource?
)
