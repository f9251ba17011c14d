/*
 * A stateless function object that always returns UserStorageType.IN_MEMORY; callers share the
 * single instance held in the companion as inMemoryStorageType.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

internal class HttpSessionAuthenticationStepUserStorageType1 : () -> UserStorageType {

    companion object {
        /**
         * JvmField exposes a static field so Java callers skip the Companion accessor.
         */
        @JvmField
        val inMemoryStorageType = HttpSessionAuthenticationStepUserStorageType1()
    }

    /**
     * Always yields IN_MEMORY; the instance holds no state.
     */
    override fun invoke() = UserStorageType.IN_MEMORY
}
