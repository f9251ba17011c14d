package com.telsaria.ampsbb.properties.configuration

/**
 * The value hints of a property from the configuration metadata: fixed values with descriptions
 * and value providers (such as class-reference). A name ending in ".values" hints the values of a
 * map property.
 */
class PropertyHint(
    val name: String,
    val values: List<ValueHint> = emptyList(),
    val providers: List<ProviderHint> = emptyList()
)
