/*
 * No-icon presentation filed under the Other Parameters category.
 */
package com.telsaria.ampsbb.model.spring.controller.param

class OtherParameterPresentation(
    name: String,
    description: String
) : DefaultPresentation(
    name,
    null,
    "Other Parameters",
    description)
