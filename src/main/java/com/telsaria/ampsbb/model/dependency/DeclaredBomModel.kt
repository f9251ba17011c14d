/*
 * Data-class snapshot of any DeclaredBom; its generated equals compares version too, unlike
 * isEquivalent, which ignores it.
 */
package com.telsaria.ampsbb.model.dependency

data class DeclaredBomModel(
        override val groupId: String,
        override val artifactId: String,
        override val version: String
) : DeclaredBom {

    companion object {

        fun copyOf(bom: DeclaredBom): DeclaredBomModel {
            return DeclaredBomModel(bom.groupId, bom.artifactId, bom.version)
        }
    }
}
