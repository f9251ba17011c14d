/*
 * Reads a security model of type T from a configuration class in a module. The PsiClass overload
 * converts its argument to UAST and delegates to the UClass overload.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.security.SecurityModel
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType

interface ModelReader<T : SecurityModel> {
    fun readModel(module: Module, configurationClass: UClass?): T?
    fun readModel(module: Module, configurationClass: PsiClass?) =
            readModel(module, configurationClass.toUElementOfType<UClass>())

    /**
     * A null result from readModel gives an empty list; otherwise the result is a one-element
     * list.
     */
    fun readModels(module: Module, configurationClass: UClass?): List<T> =
            readModel(module, configurationClass)?.let { listOf(it) } ?: emptyList()

    fun cacheKey(module: Module): String
}
