/*
 * Wraps a function as a CachedValueProvider; each compute call runs it and returns its result
 * unchanged.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.intellij.psi.util.CachedValueProvider

class CachedValueProviderFunction<T>(
        private val function: () -> CachedValueProvider.Result<T>
) : CachedValueProvider<T> {
    override fun compute(): CachedValueProvider.Result<T> {
        return function()
    }
}
