/*
 * Checkbox tree cell renderer for entity attributes, passing false for both flags.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.openapi.project.Project

class EntityAttributeCheckboxTreeCellRender(project: Project) : DtoCheckboxTreeCellRenderer(project, false, false)
