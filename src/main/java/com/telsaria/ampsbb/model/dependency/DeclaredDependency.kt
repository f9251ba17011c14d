/*
 * A scoped dependency; isEquivalent ignores version and compares scopes by scopeName, so distinct
 * scope objects with the same name still match.
 */
package com.telsaria.ampsbb.model.dependency

interface DeclaredDependency : DependencyCoordinates {

    override val groupId: String?
    override val artifactId: String
    override val version: String?
    val scope: DependencyScope

    fun isEquivalent(other: DeclaredDependency): Boolean {
        return groupId == other.groupId && artifactId == other.artifactId && scope.scopeName == other.scope.scopeName
    }

}
