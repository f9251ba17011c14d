package com.telsaria.ampsbb.run

import com.intellij.execution.configurations.RunProfile

/**
 * True only for this plugin's Spring Boot configuration, not for other run profiles.
 */
fun RunProfile.isAmplicodeSpringBootRunConfiguration(): Boolean = this is SpringBootRunConfiguration
