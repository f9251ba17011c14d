/*
 * Open test model of context settings; the tested class names default to empty.
 */
package com.telsaria.ampsbb.test.model

open class TestContextModel(
    val recordApplicationEvents: Boolean,
    val dirtiesContext: DirtiesContext?,
    val profiles: List<String>,
    val testedClassesFqn: List<String> = emptyList(),
): TestModel {
}
