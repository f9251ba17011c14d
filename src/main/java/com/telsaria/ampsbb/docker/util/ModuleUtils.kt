/*
 * Builds a service name from a module by taking its root module's name through HModule and
 * converting it from upper camel case to lower hyphen case.
 */
package com.telsaria.ampsbb.docker.util

import com.google.common.base.CaseFormat
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.module.Module

fun ModuleProvider.SpringBootModule.suggestServiceName(): String {
    return module.rootModuleName()
}

fun Module.rootModuleName(): String {
    val name = HModule.of(this).rootModule.name
    return name.toKebabCase()
}

/**
 * For example, "MyService" becomes "my-service". Guava reads the input as upper camel case.
 */
private fun String.toKebabCase(): String {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_HYPHEN, this)
}
