/*
 * Module coordinates: group, artifact and version; group and version may be null.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

interface GradleResolvedDependency {

    val groupId: String?

    val artifactId: String

    val version: String?

}
