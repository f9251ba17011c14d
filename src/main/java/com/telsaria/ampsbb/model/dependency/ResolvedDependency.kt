/*
 * Holds the group, artifact and version of a dependency after resolution.
 */
package com.telsaria.ampsbb.model.dependency

data class ResolvedDependency(override val groupId: String, override val artifactId: String, override val version: String) : DependencyCoordinates
