/*
 * Serializable data-class form of GradleProperty, so equality compares both name and value.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import java.io.Serializable

data class GradlePropertyImpl(
        override val name: String,
        override val value: String?
) : GradleProperty, Serializable {


    companion object {
        /**
         * Builds a serializable copy from any GradleProperty implementation.
         */
        fun copyFrom(model: GradleProperty): GradlePropertyImpl =
                GradlePropertyImpl(model.name, model.value)
    }

}
