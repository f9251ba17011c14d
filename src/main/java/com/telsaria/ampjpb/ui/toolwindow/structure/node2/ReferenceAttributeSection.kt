/*
 * Represents one side of an entity relationship in the structure tree: either an attribute member
 * or a whole class, pointing toward the entity it references or coming from the entity that
 * references it. The member is held through a smart pointer and read inside read actions. Once the
 * pointer is invalidated, the node renders nothing and has no children. Expanding resolves the
 * target entity class and delegates to ReferenceToSection or ReferencedBySection. It passes along
 * the set of entity names already on the path, so cyclic relations stop instead of expanding
 * forever.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.module
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMember
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

import javax.swing.Icon

open class ReferenceAttributeSection(
        myProject: Project,
        reference: PsiMember,
        private val referenceType: ReferenceType,
        private val alreadyExistHierarchyEntities: MutableSet<String>
) : HSection<PsiMember>(myProject, reference), OrderSection {
    /**
     * The smart pointer keeps following the member across PSI changes; element yields null once
     * the member can no longer be restored.
     */
    private val elementPointer: SmartPsiElementPointer<PsiMember> = runReadAction { SmartPointerManager.createPointer(reference) }

    /**
     * Class nodes get a lower order value than attribute nodes.
     */
    override val order: Int = if (reference is PsiClass) CLASS_ORDER else ATTR_ORDER

    val element: PsiMember?
        get() = elementPointer.element

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val targetEntityClass = targetEntityClass ?: return emptyList()
        val targetEntityFqn = runReadAction { targetEntityClass.qualifiedName }
        // This stops cycles. If Order references Customer and Customer references Order, expanding
        // Customer's order attribute finds Order already on the path and returns no children.
        if (targetEntityFqn in alreadyExistHierarchyEntities) {
            return emptyList()
        }

        val entityPsi = EntityPsi.getInstance(targetEntityClass)
        // The callee gets its own copy, so this node's set stays unchanged whatever happens below.
        val pathEntities = alreadyExistHierarchyEntities.toMutableSet()
        return if (referenceType == ReferenceType.REFERENCE_TO) {
            ReferenceToSection.createAttributeSections(myProject, entityPsi, pathEntities)
        } else {
            ReferencedBySection.createAttributeSections(myProject, entityPsi.psiClass, pathEntities)
        }
    }

    /**
     * For REFERENCE_BY, the target is the class that declares the member, which is the referencing
     * side. For REFERENCE_TO, it is the resolved declared type of the property, or null when that
     * type is not a class type.
     */
    protected val targetEntityClass: PsiClass?
        get() {
            val element = element ?: return null
            return when {
                element is PsiClass -> element
                referenceType == ReferenceType.REFERENCE_TO -> {
                    val propertyType = EntityUtil.getPropertyType(element)
                    if (propertyType is PsiClassType) runReadAction { propertyType.resolve() } else null
                }
                else -> runReadAction { element.containingClass }
            }
        }

    override fun update(presentation: PresentationData) {
        val member = element ?: return
        presentation.presentableText = runReadAction {
            when {
                member is PsiClass -> member.name
                referenceType == ReferenceType.REFERENCE_TO -> {
                    // Members of a class recognised as a JDBC table are read through
                    // JdbcAttributePsi instead of EntityAttributePsi.
                    val entityAttributePsi: EntityAttributePsi = if (PojoBeanUtils.isJdbcTable(member.containingClass)) {
                        JdbcAttributePsi.getInstance(member)
                    } else {
                        EntityAttributePsi.getInstance(member)
                    }
                    entityAttributePsi.type.className ?: "<unknown>"
                }
                else -> member.containingClass?.name ?: ""
            }
        }

        // Attributes show the member name as their location. In REFERENCE_TO mode, a field owner
        // of type User reads "User : owner".
        if (member !is PsiClass) {
            presentation.locationString = ": ${runReadAction { member.name }}"
        }
        presentation.icon = getMemberIcon(member)
    }

    protected open fun getMemberIcon(member: PsiMember): Icon {
        if (member is PsiClass) {
            return if (referenceType == ReferenceType.REFERENCE_TO) AllIcons.General.OverridingMethod else AllIcons.General.OverridenMethod
        }

        val project = member.project
        val psiModule = runReadAction { member.module() }
        // Embedded and EmbeddedId take priority over to-one and to-many. The annotation names are
        // looked up per module through getJpaFqn.
        return if (EntityUtil.hasOneOfAnnotations(member, *arrayOf(getJpaFqn(project, psiModule, JpaAttributeAnnotation.Embedded), getJpaFqn(project, psiModule, JpaAttributeAnnotation.EmbeddedId)))) {
            JpaIcons.Relations.Embedded
        } else {
            if (isAnyToManyMember(member)) {
                JpaIcons.Relations.ToMany
            } else {
                JpaIcons.Relations.ToOne
            }
        }
    }

    private fun isAnyToManyMember(member: PsiMember): Boolean {
        val project = member.project
        val psiModule = runReadAction { member.module() }

        if (EntityUtil.hasOneOfAnnotations(member, *arrayOf(getJpaFqn(project, psiModule, JpaAttributeAnnotation.ManyToMany), getJpaFqn(project, psiModule, JpaAttributeAnnotation.OneToMany)))) {
            return true
        } else {
            // Without a to-many annotation, a member whose collection type is found, such as an
            // unannotated List<Order>, still counts as to-many.
            return EntityUtil.getCollectionType(member) != null
        }
    }

    enum class ReferenceType {
        REFERENCE_TO,
        REFERENCE_BY
    }


    /**
     * Together with canRepresent, this means the node never claims a file or element, so tree
     * lookups for one never resolve to it.
     */
    override operator fun contains(file: VirtualFile): Boolean {
        return false
    }

    override fun canRepresent(element: Any?): Boolean {
        return false
    }

    companion object {
        const val CLASS_ORDER = 10
        const val ATTR_ORDER = 20
    }
}
