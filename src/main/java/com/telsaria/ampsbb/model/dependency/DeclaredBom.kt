/*
 * BOM coordinates; isEquivalent matches on group and artifact only, so differing versions still
 * match.
 */
package com.telsaria.ampsbb.model.dependency

interface DeclaredBom {

    val groupId: String
    val artifactId: String
    val version: String

    fun isEquivalent(other: DeclaredBom): Boolean {
        return groupId == other.groupId && artifactId == other.artifactId
    }

}
