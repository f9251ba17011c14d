/*
 * Lists known Gradle configuration names as dependency scopes. invoke maps a name to its matching
 * constant or, for unknown names, to a plain DependencyScope(name), so "kapt" gives KAPT while
 * "testRuntimeOnly" gives a new generic scope.
 */
package com.telsaria.ampsbb.dependency.gradle.model

import com.telsaria.ampsbb.model.dependency.DependencyScope

enum class GradleDependencyScope(
    override val scopeName: String,
    override val optional: Boolean = false
) : DependencyScope {
    API("api"),
    IMPLEMENTATION("implementation"),
    DEVELOPMENT("developmentOnly"),
    COMPILE_ONLY("compileOnly"),
    ANNOTATION_PROCESSOR("annotationProcessor"),
    RUNTIME_ONLY("runtimeOnly"),
    TEST_IMPLEMENTATION("testImplementation"),
    KAPT("kapt");

    override fun toString(): String {
        return scopeName
    }

    companion object {
        operator fun invoke(name: String): DependencyScope =
            values().firstOrNull { it.scopeName == name } ?: DependencyScope(name)
    }
}
