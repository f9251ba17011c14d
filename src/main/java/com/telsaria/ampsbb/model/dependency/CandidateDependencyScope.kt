package com.telsaria.ampsbb.model.dependency

/**
 * Scope in which a dependency should be declared.
 */
enum class CandidateDependencyScope {
    /**
     * Where a dependency is added in the build configuration.
     */
    DEVELOPMENT,
    COMPILE,
    RUNTIME,
    TEST
}
