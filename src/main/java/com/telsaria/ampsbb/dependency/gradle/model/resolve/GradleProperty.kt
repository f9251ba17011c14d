/*
 * A single project property: its name and its string value, which may be null.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

interface GradleProperty {

    val name: String
    val value: String?
}
