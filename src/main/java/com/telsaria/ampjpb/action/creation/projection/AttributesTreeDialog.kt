/*
 * Builds and validates a checkbox tree of a POJO's or entity's attributes inside a dialog, leaving
 * the panel layout and class-name updates to subclasses. Choosing a class through selectPojoClass
 * or selectPojoBean fills pojoBeanField, then calls the subclass's updateClassName. initAttrNode
 * creates one checked tree node per shown attribute. validateTreeNode walks the tree depth-first,
 * checking each chosen node's sub-class type, class name, package and whether the target class
 * exists. checkBaseFields reports whether every plain attribute node is checked.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.repository.SubDtoType.*
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanField
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.CheckedTreeNode
import java.awt.Component
import java.awt.Container
import javax.swing.JComponent

abstract class AttributesTreeDialog(
        project: Project,
        directory: PsiDirectory,
        title: String
) : AbstractAttributesTreeDialog<PsiClass, PojoBean, EntityAttribute, AttributeNodeModel, AttributePanel>(project, directory, title) {

    /**
     * Holds the entity class input; its editor text field takes the initial focus and anchors the
     * entity validation messages.
     */
    protected val pojoBeanField: PojoBeanField = PojoBeanField(directory)
    /**
     * Accepts every attribute by default; initAttrNode applies it before creating nodes, so
     * rejected attributes get no node at all.
     */
    var showAttributesPredicate: (EntityAttribute) -> Boolean = { true }

    /**
     * Depth-first search that returns the first AttributePanel found, so a nested container's
     * contents are searched before its later siblings.
     */
    override fun getCurrentSimplePanel(components: Array<Component>): AttributePanel? {
        for (component in components) {
            if (component is AttributePanel) {
                return component
            } else if (component is Container) {
                val attributePanel = getCurrentSimplePanel(component.components)
                if (attributePanel != null) return attributePanel
            }
        }
        return null
    }

    override fun getPreferredFocusedComponent() =
            pojoBeanField.editorTextField as JComponent

    override fun validateTreeNode(attrNode: CheckedTreeNode, classModelFqns: MutableSet<String>, selectedNodeNames: MutableSet<String>): Boolean {
        // Nodes without an AttributeNodeModel, such as a plain root, count as valid, and their
        // children are not visited here.
        val attrModel = attrNode.userObject as? AttributeNodeModel ?: return true
        val isEntityNode = attrModel.type is Entity
        // An unchecked entity node is still validated when it reports a checked child, because
        // that child's generated class needs the entity's sub-class settings.
        if (!attrNode.isChecked && (!isEntityNode || !attrNode.hasCheckedChildNode())) return true
        val parentNode = attrNode.parent as? CheckedTreeNode
        // Nodes under a disabled parent are skipped along with their subtrees.
        if (parentNode?.isEnabled == false) return true

        val dtoType = attrModel.subClassType

        if (dtoType == null && isEntityNode) {
            // Whatever errorDetailsFiled returns becomes this method's result, here and in the
            // checks below.
            return attrNode.errorDetailsFiled(null, "subClassType")
        }

        // The same selectedNodeNames set is passed down the whole recursion, so this name check
        // sees names from the entire tree.
        if (!validateNodeName(attrNode, selectedNodeNames)) {
            return false
        }

        if (dtoType == EXIST_CLASS && isEntityNode) {
            val dtoFqn = attrModel.existingClassFqn

            if (dtoFqn.isNullOrBlank()) {
                return attrNode.errorDetailsFiled(
                        MainResourceBundle.message("field.required", EntityResourceBundle.message("class")),
                        "existingClassFqn")
            }

            // For example, "com.app.UserDto" splits into the package "com.app" and the class name
            // "UserDto".
            val packageName = ClassUtil.extractPackageName(dtoFqn)?.trim()
            val className = ClassUtil.extractClassName(dtoFqn).trim()

            if (!isValidPackageName(packageName) || !isValidClassName(className)) {
                return attrNode.errorDetailsFiled(EntityResourceBundle.message("invalid.class.name"), "existingClassFqn")
            }
        }

        val dtoClassName = attrModel.className
        val dtoPackage = attrModel.classPackage

        // A nested class needs only a valid name; a package is required only for NEW_CLASS.
        if (dtoType == NEW_CLASS || dtoType == NEW_NESTED_CLASS) {
            if (dtoClassName.isNullOrBlank()) {
                return attrNode.errorDetailsFiled(MainResourceBundle.message("field.required", EntityResourceBundle.message("class.name")), "className")
            }
            if (!isValidClassName(dtoClassName)) {
                return attrNode.errorDetailsFiled(EntityResourceBundle.message("invalid.class.name"), "className")
            }
            if (dtoType == NEW_CLASS && (dtoPackage == null || !isValidPackageName(dtoPackage))) {
                return attrNode.errorDetailsFiled(EntityResourceBundle.message("invalid.package.name"), "classPackage")
            }
        }

        if (isEntityNode && (dtoType == EXIST_CLASS || dtoType == NEW_CLASS)) {
            // For NEW_CLASS, the package "com.dto" and the name "UserDto" give the lookup name
            // "com.dto.UserDto".
            val dtoFqn = if (dtoType == EXIST_CLASS) attrModel.existingClassFqn else "$dtoPackage.$dtoClassName"
            val dtoClass = dtoFqn?.let {
                // The source-root scope is used when there is one; otherwise the search falls back
                // to the node model's own scope.
                val scope = getScopeFromSourceRoot() ?: attrModel.getSearchScope(project)

                JavaPsiFacade.getInstance(project).findClass(it, scope)
            }

            // The lookup means opposite things: an existing class must be found, while a new class
            // must not already exist.
            if (dtoType == EXIST_CLASS) {
                if (dtoClass == null) {
                    return attrNode.errorDetailsFiled(EntityResourceBundle.message("dto.class.not.exists"), "existingClassFqn")
                }
            } else {
                if (dtoClass != null) {
                    return attrNode.errorDetailsFiled(EntityResourceBundle.message("dto.class.already.exists"), "className")
                }
            }
        }

        // Children are checked only after their parent passes, and the walk stops at the first
        // invalid child.
        for (j in 0 until attrNode.childCount) {
            val childNode = attrNode.getChildAt(j) as? CheckedTreeNode ?: continue
            val isValidChildNode = validateTreeNode(childNode, classModelFqns, selectedNodeNames)
            if (!isValidChildNode) return false
        }

        return true
    }

    /**
     * Returns null only when the typed text resolves to a class that PojoBeanUtils accepts;
     * otherwise it returns a message attached to the editor field.
     */
    protected fun validateEntityField(): ValidationInfo? {
        val fieldText = pojoBeanField.text
        if (fieldText.isEmpty()) {
            return ValidationInfo(MainResourceBundle.message("field.required", EntityResourceBundle.message("entity.class")), pojoBeanField.editorTextField)
        }
        val pojoPsiClass = pojoBeanField.pojoPsiClass
        if (pojoPsiClass != null && PojoBeanUtils.isPojo(pojoPsiClass)) {
            return null
        }
        return ValidationInfo(
                EntityResourceBundle.message("invalid.domain.entity.class", fieldText),
                pojoBeanField.editorTextField
        )
    }

    override fun initAttrNode(myClass: PojoBean,
                              treeNode: CheckedTreeNode,
                              nodeChecked: (EntityAttribute) -> Boolean,
                              nodeEnabled: (CheckedTreeNode) -> Boolean
    ) {
        (if (myClass is EntityPojoBean) myClass.allGenericResolvedAttributes else myClass.allAttributes)
                .filter(showAttributesPredicate)
                .map {
                    createCheckedTreeNode(createAttributeNodeModel(it)).apply {
                        isChecked = nodeChecked(it)
                        // nodeEnabled receives the node after its checked state is set, so it can
                        // base its decision on that state.
                        isEnabled = nodeEnabled(this)
                    }
                }
                // disabled nodes go first
                .sortedBy { it.isEnabled }
                .forEach {
                    // sortedBy is stable, so within the disabled and enabled groups the attributes
                    // keep their incoming order.
                    treeNode.add(it)
                }
    }

    /**
     * Open so that subclasses can supply their own node model or tree node type.
     */
    protected open fun createAttributeNodeModel(attribute: EntityAttribute) =
            AttributeNodeModel(attribute)

    protected open fun createCheckedTreeNode(nodeModel: AttributeNodeModel) =
            CheckedTreeNode(nodeModel)

    protected abstract fun updateClassName(pojoClass: PojoBean?)

    // Returns true if every plain (non-embedded, non-association) attribute node is checked
    protected fun checkBaseFields(rootNode: CheckedTreeNode, checkAction: ((CheckedTreeNode) -> Unit)? = null): Boolean {
        // checkAction runs on a node before its checked state is tested, so it can check the node
        // first. The scan stops at the first unchecked node, and later nodes never reach
        // checkAction.
        for (i in 0 until rootNode.childCount) {
            val attrNode = rootNode.getChildAt(i) as? CheckedTreeNode ?: continue
            val model = attrNode.userObject as? AttributeNodeModel
            if (model == null) {
                if (!attrNode.isChecked) return false
            } else {
                val entityAttribute = model.entityAttribute
                // Embedded attributes, associations (any non-null cardinality) and element
                // collections of entity types do not count as base fields.
                if (entityAttribute.isEmbedded
                        || entityAttribute.cardinality != null
                        || entityAttribute.isElementCollection && entityAttribute.type is EntityPsi)
                    continue
                checkAction?.invoke(attrNode)
                if (!attrNode.isChecked) {
                    return false
                }
            }
        }

        return true
    }

    private fun uncheckChildNodes(rootNode: CheckedTreeNode) {
        for (i in 0 until rootNode.childCount) {
            val attrNode = rootNode.getChildAt(i) as? CheckedTreeNode ?: continue
            // Disabled nodes keep their state, and so does the subtree below each of them.
            if (attrNode.isEnabled) {
                attrNode.isChecked = false
                uncheckChildNodes(attrNode)
            }
        }
    }

    open fun selectPojoClass(pojoClass: PsiClass, isEnabled: Boolean = true) {
        selectPojoBean(PojoBeanFactory.getBean(pojoClass), isEnabled)
    }

    open fun selectPojoBean(pojoBean: PojoBean, isEnabled: Boolean = true) {
        // The field is filled and its enabled flag set before updateClassName runs, so the
        // subclass sees the new selection.
        pojoBeanField.setPojoBean(pojoBean.fqn)
        pojoBeanField.isEnabled = isEnabled
        updateClassName(pojoBean)
    }

}
