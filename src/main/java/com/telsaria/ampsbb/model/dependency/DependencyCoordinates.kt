/*
 * Group, artifact and version coordinates, where only the artifact id is non-null.
 */
package com.telsaria.ampsbb.model.dependency

interface DependencyCoordinates {

    val groupId: String?
    val artifactId: String
    val version: String?

}
