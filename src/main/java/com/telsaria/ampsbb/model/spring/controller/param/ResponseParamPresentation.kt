/*
 * No-icon presentation filed under the Response Parameters category.
 */
package com.telsaria.ampsbb.model.spring.controller.param

class ResponseParamPresentation(
    name: String,
    description: String
) : DefaultPresentation(
    name,
    null,
    "Response Parameters",
    description)
