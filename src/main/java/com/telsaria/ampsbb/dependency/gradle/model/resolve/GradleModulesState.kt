/*
 * Plain mutable state for GradleModulesStateConfig. The fields default to false and an empty map,
 * so a fresh instance means no module has been resolved yet.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import com.telsaria.ampintellij.pg.PgKeepClassMembers

/**
 * Saved state of GradleModulesStateConfig: whether the Gradle modules were resolved once, and the
 * build file path of each module by its external project path.
 */
class GradleModulesState : PgKeepClassMembers {
    var initialized: Boolean = false

    /**
     * Keyed by external project path; each value is that module's build file path.
     */
    var configPaths: MutableMap<String, String> = mutableMapOf()
}
