@file:JvmName("SecurityConfigurationProviderKt")

package com.telsaria.ampsbb.facet.security.dialog.providers

import com.intellij.openapi.project.Project

/**
 * Extension form of SecurityConfigurationProvider.providers for call sites that already hold a
 * Project.
 */
fun Project.securityConfigurationProviders(): Array<SecurityConfigurationProvider<*>> =
    SecurityConfigurationProvider.providers(this)
