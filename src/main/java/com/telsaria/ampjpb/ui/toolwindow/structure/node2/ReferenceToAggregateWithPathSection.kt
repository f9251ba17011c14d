/*
 * Shows one endpoint of an aggregate reference as a leaf tree node: the aggregate root's name, an
 * optional gray path after it, and the referencing member's name as the location string. The
 * referencing member goes to the base class, and the aggregate root is held in its own smart
 * pointer. Both are resolved again on every update.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.ui.SimpleTextAttributes

class ReferenceToAggregateWithPathSection(
        myProject: Project,
        reference: PsiMember,
        private val referenceType: ReferenceAttributeSection.ReferenceType,
        val path: String,
        aggregateRootMember: PsiMember) :
        ReferenceAttributeSection(myProject, reference, referenceType, mutableSetOf()) {

    /**
     * A smart pointer is kept instead of the raw PSI member so the node stays valid across edits.
     * Pointer creation needs read access, hence the read action.
     */
    private val aggregateRootMemberPointer: SmartPsiElementPointer<PsiMember> =
            runReadAction { SmartPointerManager.createPointer(aggregateRootMember) }

    /**
     * This node never expands, so it has no child sections.
     */
    override fun getChildrenImpl() = emptyList<AbstractTreeNode<*>>()

    override fun update(presentation: PresentationData) {
        // If either the referencing member or the aggregate root no longer resolves, nothing is
        // written into the presentation.
        val member = element ?: return
        val aggregateRootMember = aggregateRootMemberPointer.element ?: return

        // Class name for classes, attribute type for outgoing references, owning class otherwise
        val name = runReadAction {
            when {
                aggregateRootMember is PsiClass ->
                    aggregateRootMember.name
                referenceType == ReferenceType.REFERENCE_TO -> {
                    // JDBC table classes and other entities wrap the same member in different
                    // attribute models. The containing class decides which one is used, and
                    // "<unknown>" stands in when the attribute type has no class name.
                    val attribute = if (PojoBeanUtils.isJdbcTable(aggregateRootMember.containingClass))
                        JdbcAttributePsi.getInstance(aggregateRootMember)
                    else
                        EntityAttributePsi.getInstance(aggregateRootMember)
                    attribute.type.className ?: "<unknown>"
                }
                else ->
                    aggregateRootMember.containingClass?.name ?: ""
            }
        }
        presentation.addText(name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        // For example, the name "Order" with the path "items.product" renders as "Order via
        // items.product", with the path in gray. An empty path adds nothing.
        if (path.isNotEmpty()) {
            presentation.addText(" via $path", SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
        // Only fields and methods get the location suffix, such as ": customer". A class member
        // shows just its icon and name.
        if (member !is PsiClass) {
            presentation.locationString = ": ${runReadAction { member.name }}"
        }
        presentation.setIcon(getMemberIcon(member))
    }
}
