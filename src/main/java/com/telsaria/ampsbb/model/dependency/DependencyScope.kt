/*
 * Names a dependency scope and whether it is optional; callers create scopes through the
 * companion's invoke, such as DependencyScope("test").
 */
package com.telsaria.ampsbb.model.dependency

interface DependencyScope {

    val scopeName: String

    val optional: Boolean

    /**
     * Defines no equals, so two scopes with the same name compare by identity.
     */
    private class DependencyScopeImpl(override val scopeName: String,
                                      override val optional: Boolean = false) : DependencyScope {

        override fun toString() = scopeName
    }

    companion object {

        operator fun invoke(name: String, optional: Boolean = false): DependencyScope {
            return DependencyScopeImpl(name, optional = optional)
        }

        /**
         * A one-argument call resolves here, as Kotlin prefers the overload needing no default;
         * optional stays false.
         */
        operator fun invoke(name: String): DependencyScope {
            return DependencyScopeImpl(name)
        }
    }
}
