/*
 * Wraps a lambda as an IntelliJ CachedValueProvider; compute just runs the lambda each time.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.intellij.psi.util.CachedValueProvider

class CachedValueProviderFunction<T>(private val function: () -> CachedValueProvider.Result<T>): CachedValueProvider<T> {

    override fun compute(): CachedValueProvider.Result<T> {
        return function()
    }

}
