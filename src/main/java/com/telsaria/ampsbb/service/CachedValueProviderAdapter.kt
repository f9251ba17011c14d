/*
 * Wraps a lambda as a CachedValueProvider; every compute call reruns the lambda and returns its
 * result unchanged.
 */
package com.telsaria.ampsbb.service

import com.intellij.psi.util.CachedValueProvider

internal class CachedValueProviderAdapter(
        private val function: () -> CachedValueProvider.Result<Any?>
) : CachedValueProvider<Any?> {
    override fun compute(): CachedValueProvider.Result<Any?> {
        return function.invoke()
    }
}
