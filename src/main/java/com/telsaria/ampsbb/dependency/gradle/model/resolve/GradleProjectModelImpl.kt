/*
 * Serializable carrier for project model data. copyFrom rebuilds any GradleProjectModel into this
 * class and converts each dependency and property to its serializable implementation. A null
 * properties list stays null.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import java.io.Serializable

class GradleProjectModelImpl(
        override val moduleName: String,
        override val buildFilePath: String,
        override val dependencies: List<GradleResolvedDependency>,
        override val properties: List<GradleProperty>?
) : GradleProjectModel, Serializable {


    companion object {
        fun copyFrom(model: GradleProjectModel): GradleProjectModel =
                GradleProjectModelImpl(
                        model.moduleName,
                        model.buildFilePath,
                        model.dependencies.map { GradleResolvedDependencyImpl.copyFrom(it) },
                        model.properties?.map { GradlePropertyImpl.copyFrom(it) }
                )
    }
}
