/*
 * Adds a min item and then a max item for the attribute to a ConstraintBuilder; each item receives
 * builder.position as read right before its add.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintBuilder
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMaxItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinItem
import com.intellij.openapi.project.Project

internal class MinMaxConstraints(
    private val project: Project,
    private val attribute: EntityAttributePsi
) : (ConstraintBuilder) -> Unit {
    /**
     * Holds no state, so a second call on the same builder repeats both add calls.
     */
    override fun invoke(builder: ConstraintBuilder) {
        builder.add(ConstraintMinItem(project, attribute, builder.position))
        builder.add(ConstraintMaxItem(project, attribute, builder.position))
    }
}
