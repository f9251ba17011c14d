/*
 * Serializable data-class form of GradleResolvedDependency. Equality compares all three
 * coordinates, and that equality is what lets the builder's toSet drop duplicates.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import java.io.Serializable

data class GradleResolvedDependencyImpl(
        override val groupId: String?,
        override val artifactId: String,
        override val version: String?) : GradleResolvedDependency, Serializable {

    companion object {
        /**
         * Copies any implementation into this serializable class, field by field.
         */
        fun copyFrom(model: GradleResolvedDependency): GradleResolvedDependencyImpl =
                GradleResolvedDependencyImpl(
                        model.groupId,
                        model.artifactId,
                        model.version
                )
    }

}
