/*
 * A folder node, labelled from structure.sequences.name, that lists one SequenceSection per
 * sequence name.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.dbeaver.schema.model.Sequence
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project

class SequencesSection(project: Project, sequences: List<Sequence>) : HStringSection(project, SQLBundle.message("structure.sequences.name"), AllIcons.Nodes.Folder) {
    /**
     * Children are built once at construction, so every call returns the same node instances.
     */
    private val childrenImpl = sequences.map { SequenceSection(project, it.name) }

    override fun getChildrenImpl() = childrenImpl
}
