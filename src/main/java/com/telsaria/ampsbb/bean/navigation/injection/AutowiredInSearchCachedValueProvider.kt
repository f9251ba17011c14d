/*
 * Adapts a lambda to CachedValueProvider, and compute simply invokes that lambda each time it is
 * called.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.intellij.psi.util.CachedValueProvider

class AutowiredInSearchCachedValueProvider<T : Any>(private val function: () -> CachedValueProvider.Result<T>) : CachedValueProvider<T> {
    override fun compute(): CachedValueProvider.Result<T>? {
        return function.invoke()
    }
}
