/*
 * No-icon presentation filed under the Request Parameters category.
 */
package com.telsaria.ampsbb.model.spring.controller.param

class RequestParamPresentation(
    name: String,
    description: String
) : DefaultPresentation(
    name,
    null,
    "Request Parameters",
    description)
