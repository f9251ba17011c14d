/*
 * Plain holder for a parameter's display name, optional icon, category and description; the
 * description defaults to an empty string.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import javax.swing.Icon

open class DefaultPresentation(
    override val name: String,
    override val icon: Icon?,
    override val category: String,
    override val description: String = ""
) : RequestParameterProvider.Presentation
