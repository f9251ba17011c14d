/*
 * Describes one Gradle project: name, build file path, resolved dependencies and optional
 * properties.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

interface GradleProjectModel {

    val moduleName: String

    val buildFilePath: String

    val dependencies: List<GradleResolvedDependency>

    val properties: List<GradleProperty>?
}
