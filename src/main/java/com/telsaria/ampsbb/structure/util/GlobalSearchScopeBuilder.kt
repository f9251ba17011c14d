/*
 * Base for fluent search-scope builders: withTests and withLibraries set flags and return the same
 * builder, so calls chain before a subclass's build reads them.
 */
package com.telsaria.ampsbb.structure.util

import com.intellij.psi.search.GlobalSearchScope

abstract class GlobalSearchScopeBuilder {

    var includeTests = false
    var includeLibraries = false

    abstract fun build(): GlobalSearchScope

    fun withTests(include: Boolean): GlobalSearchScopeBuilder {
        includeTests = include
        return this
    }

    fun withLibraries(include: Boolean): GlobalSearchScopeBuilder {
        includeLibraries = include
        return this
    }

}
