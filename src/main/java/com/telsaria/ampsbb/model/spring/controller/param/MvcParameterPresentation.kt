/*
 * No-icon presentation filed under the Mvc Parameters category.
 */
package com.telsaria.ampsbb.model.spring.controller.param

class MvcParameterPresentation(
    name: String,
    description: String
) : DefaultPresentation(
    name,
    null,
    "Mvc Parameters",
    description)
