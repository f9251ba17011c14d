/*
 * Base dialog for building an entity from a POJO's fields, shown as a checkable tree. initAttrNode
 * turns each field of a class into a tree node and prepares property panels only for fields the
 * caller marks as checked. validateTreeNode then walks the tree depth-first and stops at the first
 * problem, which it reports through errorDetailsFiled with the name of the offending input.
 * classModelFqns is shared across the whole walk and collects each new class FQN, so two nodes
 * cannot claim the same class.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoAttributeType
import com.telsaria.ampjpb.action.creation.entity.PojoAttributeNodeModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.isEntityType
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiField
import com.intellij.ui.CheckedTreeNode
import java.awt.Component
import java.awt.Container

abstract class PojoAttributesTreeDialog(
        project: Project,
        directory: PsiDirectory,
        title: String) :
        AbstractAttributesTreeDialog<EntityCreator.EntityCreateResult, PsiClass, PsiField,
                PojoAttributeNodeModel, FromPojoAttributePanel>(
                project, directory, title) {

    init {
        isCtrlEnterCommitShortcut = true
    }

    abstract fun getPojoFqn(): String?

    override fun initAttrNode(
            myClass: PsiClass,
            treeNode: CheckedTreeNode,
            nodeChecked: (attr: PsiField) -> Boolean,
            nodeEnabled: (CheckedTreeNode) -> Boolean
    ) {
        // Fields keep their declaration order and are then stable-sorted by isEnabled, so disabled
        // nodes (false) come before enabled ones. nodeChecked is called twice for each field.
        myClass.fields.map { psiField ->
            val model = PojoAttributeNodeModel(psiField)
            if (nodeChecked(psiField)) {
                FromPojoAttributePanel.initItemProperties(model, project, packageName)
                FromPojoAttributePanel.initAttributePropertiesPanel(model, project, className, packageName)
            }
            CheckedTreeNode(model).apply {
                isChecked = nodeChecked(psiField)
                isEnabled = nodeEnabled(this)
            }
        }.sortedBy { it.isEnabled }
                .forEach(treeNode::add)
    }

    override fun getClassNameErrorMessage(): String {
        return EntityResourceBundle.message("Validation.entityExists")
    }

    override fun validateTreeNode(
            attrNode: CheckedTreeNode,
            classModelFqns: MutableSet<String>,
            selectedNodeNames: MutableSet<String>
    ): Boolean {
        (attrNode.userObject as? PojoAttributeNodeModel)?.also { attrModel ->
            // Validate only checked tree nodes
            val isEntityNode = attrModel.psiField?.isEntityType == true
            // An unchecked node is skipped along with its subtree, unless it is an entity-typed
            // field that still has a checked child. Such a node is validated so that its nested
            // selection gets checked as well.
            if (!attrNode.isChecked
                    && (!isEntityNode || !attrNode.hasCheckedChildNode())) {
                return true
            }

            // Validate form inputs
            (attrModel.propertiesPanel?.doValidateForm())?.let { list ->
                if (list.isNotEmpty()) {
                    // Only the first form error is reported. A node without a propertiesPanel
                    // skips this check through the safe call.
                    errorDetailsFiled(attrNode, list[0].message, "propertiesPanel")
                    return false
                }
            }

            // We don't need to check tree nodes if their parent is disabled
            attrNode.parent.let { it as? CheckedTreeNode }?.also {
                // Returning true here skips the name check and every child of this node, although
                // the form check above has already run.
                if (!it.isEnabled) {
                    return true
                }
            }

            // Validates attribute name
            if (!validateNodeName(attrNode, selectedNodeNames)) {
                return false
            }

            // Entity fields need a chosen attribute type. A missing choice is reported on the
            // attributeType input before any class checks.
            val attributeType = attrModel.attributeType
            // Validates entity attribute panel
            if (attributeType == null && isEntityNode) {
                return errorDetailsFiled(attrNode, null, "attributeType")

            }

            val subClassName = attrModel.className
            val subClassPackage = attrModel.classPackage
            with(attrModel) {
                when {
                    // Existing-class mode is checked only for entity fields, while new-class mode
                    // is checked for any field whose attributeType is NEW_CLASS. Every other case
                    // passes straight through to the children.
                    isEntityNode && attributeType == EntityFromPojoAttributeType.EXISTING_CLASS -> {
                        // Check attribute existingClassFqn
                        if (existingClass == null) {
                            return errorDetailsFiled(attrNode,
                                    MainResourceBundle.message("field.required", EntityResourceBundle.message("class")), "existingClassFqn")
                        }
                    }
                    attributeType == EntityFromPojoAttributeType.NEW_CLASS -> {
                        // Check attribute className
                        if (subClassName.isNullOrBlank()) {
                            return errorDetailsFiled(attrNode,
                                    MainResourceBundle.message("field.required", EntityResourceBundle.message("class.name")), "className")
                        }
                        if (!isValidClassName(subClassName)) {
                            return errorDetailsFiled(attrNode, EntityResourceBundle.message("invalid.class.name"), "className")
                        }

                        // Check attribute classPackage
                        if (subClassPackage == null || !isValidPackageName(subClassPackage)) {
                            return errorDetailsFiled(attrNode, EntityResourceBundle.message("invalid.package.name"), "classPackage")
                        }

                        // Check class FQN
                        val subClassFqn = "$subClassPackage.$subClassName"
                        // For example, package a.b and name Foo give a.b.Foo. The check fails if
                        // an earlier node in this walk already claimed that FQN or the project's
                        // search scope already has the class; otherwise the FQN is recorded for
                        // later nodes.
                        if (classModelFqns.contains(subClassFqn)) {
                            return errorDetailsFiled(attrNode, EntityResourceBundle.message("dto.class.already.exists"), "className")
                        }
                        if (JavaPsiFacade.getInstance(project).findClass(subClassFqn, getSearchScope(project)) != null) {
                            return errorDetailsFiled(attrNode, EntityResourceBundle.message("dto.class.already.exists"), "className")
                        }
                        classModelFqns.add(subClassFqn)
                    }
                }
            }

            // Validate child nodes
            return validateChildNodes(attrNode, classModelFqns, selectedNodeNames)
        }

        // For root nodes we skip their validation and go to children
        attrNode.userObject.let { it as? DtoTreeModel }?.also {
            // Root DtoTreeModel nodes carry no field of their own, so only their children are
            // validated. Nodes holding any other user object pass.
            return validateChildNodes(attrNode, classModelFqns, selectedNodeNames)
        }

        return true
    }

    private fun validateChildNodes(
            attrNode: CheckedTreeNode,
            classModelFqns: MutableSet<String>,
            selectedNodeNames: MutableSet<String>
    ): Boolean {
        // none with a negated predicate stops at the first failing child, so later siblings are
        // not validated and their FQNs are not added to classModelFqns.
        return attrNode.children().asSequence()
                .filter { it as? CheckedTreeNode != null }
                .none { !validateTreeNode(it as CheckedTreeNode, classModelFqns, selectedNodeNames) }
    }


    /**
     * Searches depth-first through nested containers and returns the first FromPojoAttributePanel
     * found, or null if there is none.
     */
    override fun getCurrentSimplePanel(components: Array<Component>): FromPojoAttributePanel? {
        for (comp in components) {
            (comp as? FromPojoAttributePanel)?.also { return it }
            if (comp !is Container) continue
            comp.components.also {
                getCurrentSimplePanel(it)?.also { return it }
            }
        }
        return null
    }
}
