/*
 * Presentation with no icon that places a parameter in Data Parameters.
 */
package com.telsaria.ampsbb.model.spring.controller.param

class DataParamPresentation(
    name: String,
    description: String,
) : DefaultPresentation(name, null, "Data Parameters", description)
