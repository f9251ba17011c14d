/*
 * Describes a dependency to add by coordinates, scope and an optional version, changed only
 * through copies.
 */
package com.telsaria.ampsbb.model.dependency

data class CandidateDependency(
    val groupId: String,
    val artifactId: String,
    val scope: CandidateDependencyScope,
    val version: String? = null
) {
    fun withVersion(version: String) = copy(version = version)

    fun withoutVersion() = copy(version = null)

    /**
     * The scope is never included, so group g, artifact a and version 1 give g:a:1.
     */
    fun toMavenCoordinates(): String =
        if (version != null) {
            "$groupId:$artifactId:$version"
        } else {
            "$groupId:$artifactId"
        }
}
