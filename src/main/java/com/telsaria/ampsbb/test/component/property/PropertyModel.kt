/*
 * Mutable holder for one test property's key, value, default value and source, which defaults to
 * NEW.
 */
package com.telsaria.ampsbb.test.component.property

data class PropertyModel(
        var key: String,
        var value: String = "",
        var defaultValue: String = "",
        var source: TestPropertiesModel.PropertySource = TestPropertiesModel.PropertySource.NEW
)
