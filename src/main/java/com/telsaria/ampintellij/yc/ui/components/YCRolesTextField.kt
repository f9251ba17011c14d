/*
 * Adds a multiselect role field to an IntelliJ UI DSL row, with options supplied by
 * YCRoles.getRoles().
 */
package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampdepl.ui.components.MultiselectTextField
import com.telsaria.ampdepl.ui.components.multiselectTextField
import com.telsaria.ampintellij.yc.utils.YCRoles
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

/**
 * Items are grouped by their text before the last dot, so "a.b.c" falls under "a.b", and names
 * without a dot share one group.
 */
fun Row.ycRolesTextField(project: Project): Cell<MultiselectTextField> =
    multiselectTextField(
        project,
        groupBy = { it.substringBeforeLast('.', "") },
        availableItemsProvider = { YCRoles.getRoles() }
    )
