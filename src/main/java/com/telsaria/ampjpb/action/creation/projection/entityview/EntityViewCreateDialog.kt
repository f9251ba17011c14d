/*
 * Builds a dialog that turns a chosen persistent JPA entity into a new entity view class. Picking
 * an entity refills the attributes tree and the class name, and narrows the parent-view combo to
 * views mapped to that entity. Picking a parent view from the UI switches the entity to match. The
 * creatable and updatable flags live in a PropertyGraph backed by project properties, and a change
 * to the entity, the parent or either flag re-applies the id-attribute lock. On OK, getEntityView
 * walks the checked tree recursively into an EntityView model, folding FLAT sub-entities into
 * prefixed attributes of their owner, and the EntityViewCreator for the chosen language writes the
 * class.
 */
package com.telsaria.ampjpb.action.creation.projection.entityview

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.setSelectedItemTyped
import com.telsaria.ampjpb.action.creation.entity.AttributesTree
import com.telsaria.ampjpb.action.creation.projection.AbstractAttributesTreeDialog
import com.telsaria.ampjpb.action.creation.projection.AttributeNodeModel
import com.telsaria.ampjpb.action.creation.projection.AttributesTreeDialog
import com.telsaria.ampjpb.action.creation.projection.BooleanPropertyGraph
import com.telsaria.ampjpb.action.creation.projection.DtoAttributesTree
import com.telsaria.ampjpb.action.creation.projection.PropertyPanel
import com.telsaria.ampjpb.action.creation.repository.EntityView
import com.telsaria.ampjpb.action.creation.repository.EntityViewAttributeModel
import com.telsaria.ampjpb.action.creation.repository.EntityViewCreator
import com.telsaria.ampjpb.action.creation.repository.FqnComboBox
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.action.creation.repository.ViewAttributesOwner
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.ui.entity.JpaEntityComboBox
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.observable.util.whenItemSelectedFromUi
import com.intellij.openapi.observable.util.whenStateChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.util.containers.TreeTraversal
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import net.miginfocom.layout.CC
import java.awt.BorderLayout
import java.awt.Dimension
import java.util.function.Predicate
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/**
 * Shows parent view, entity and class name fields above a split pane that holds the attributes
 * tree and a detail panel for the selected attribute.
 */
class EntityViewCreateDialog(
        project: Project,
        directory: PsiDirectory)
    : AttributesTreeDialog(project, directory, "New ${EntityResourceBundle.message("blaze.persistence.entity.view")}") {

    companion object {
        /**
         * Keys for the recent packages, the splitter proportion and the two flags, stored in
         * project-level properties.
         */
        private const val RECENT_KEY = "EntityViewCreateDialog.RecentsKey"
        private const val SPLITTER_KEY = "EntityViewCreateDialog.splitter"

        private const val IS_CREATABLE_ENTITY_VIEW_KEY = "EntityViewCreateDialog.isCreatableEntityView"
        private const val IS_UPDATABLE_ENTITY_VIEW_KEY = "EntityViewCreateDialog.isUpdatableEntityView"

        // Id attributes are forced on and locked while the view is creatable or updatable
        fun setIdAttributes(rootNode: CheckedTreeNode,
                            attributesTree: AttributesTree,
                            isCreatable: Boolean,
                            isUpdatable: Boolean) {
            // Ids stay locked if either flag is on. When both are off, ids are re-enabled but keep
            // whatever checked state they had.
            val idShouldBeDisabled = isCreatable || isUpdatable
            for (attribute in rootNode.children()) {
                if (attribute !is CheckedTreeNode) continue
                val children = attribute.children().toList()
                // Recursion only enters nodes that have children and for which hasCheckedChildNode
                // holds, so id nodes under sub-entities with no checked child keep their current
                // state.
                if (children.isNotEmpty() && AbstractAttributesTreeDialog.hasCheckedChildNode(attribute)) {
                    setIdAttributes(attribute, attributesTree, isCreatable, isUpdatable)
                }

                // A node whose user object is not an AttributeNodeModel counts as a non-id
                // attribute.
                val isId = (attribute.userObject as? AttributeNodeModel)?.entityAttribute?.isId ?: false
                if (isId) {
                    attribute.isEnabled = !idShouldBeDisabled
                    if (idShouldBeDisabled) {
                        attribute.isChecked = true
                    }
                }
            }

            // Repaints the tree so changed enabled and checked states become visible.
            attributesTree.updateUI()
        }
    }

    /**
     * Backs the two BooleanPropertyGraph flags, so their values persist per project between dialog
     * openings.
     */
    private val projectProperties = PropertiesComponent.getInstance(project)

    private val entityField = JpaEntityComboBox(project)
    private val parentViewField = FqnComboBox()

    private val propertyGraph = PropertyGraph()
    /**
     * Both flags share one PropertyGraph. The checkboxes in EntityViewPropertyPanel bind to their
     * property fields.
     */
    val isCreatable = BooleanPropertyGraph(IS_CREATABLE_ENTITY_VIEW_KEY, false, propertyGraph, projectProperties)
    val isUpdatable = BooleanPropertyGraph(IS_UPDATABLE_ENTITY_VIEW_KEY, false, propertyGraph, projectProperties)

    /**
     * Assigned in init after rootAttrNode and attributesTree, which its checkbox listeners read.
     */
    private val propertyPanel: EntityViewPropertyPanel

    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    override fun getClassNameErrorMessage(): String {
        return "errorName"
    }

    /**
     * Maps each entity view FQN to the FQN of its entity and is computed once at construction. It
     * drives parent-view filtering and the entity sync when a parent is picked.
     */
    private val entityViewsToEntityMap = EntityViewCreator.getAllEntityViewsToEntityMap(project)

    init {
        isAddSeparator = false
        isCtrlEnterCommitShortcut = true
        // The root holds a Pair rather than an AttributeNodeModel, so the collection and
        // validation code treats it as a non-attribute node.
        rootAttrNode = CheckedTreeNode(Pair.create(null, "root_node"))
        attributesTree = DtoAttributesTree(project, rootAttrNode)
        propertyPanel = EntityViewPropertyPanel()

        attributesTree.emptyText.text = EntityResourceBundle.message("no.attributes")

        // The post-order walk expands the parent path of each checked node so checked attributes
        // are visible. The cast assumes every node is a CheckedTreeNode.
        val nodes = TreeUtil.treeNodeTraverser(rootAttrNode).traverse(TreeTraversal.POST_ORDER_DFS)
        nodes.consumeEach {
            val checkedTreeNode = it as CheckedTreeNode
            if (checkedTreeNode.isChecked) {
                val path = checkedTreeNode.path
                if (path != null) {
                    val parentPath = TreePath(path).parentPath
                    attributesTree.expandPath(parentPath)
                }
            }
        }

        val entitySearch = EntitySearch.getInstance(project)
        // Only persistent entities are offered, and the list is filled before the selection
        // listener is attached.
        entityField.setItems(entitySearch.allWrapEntities.filter { it.isPersistentEntity }, true)
        // Rebuilds the tree and class name from a fresh EntityPojoBean, or from null, then
        // refilters parent views. setIdAttributes must run after updateAttributes so the lock
        // applies to the new nodes.
        entityField.whenItemSelected { entity: Entity? ->
            updateAttributes(entity?.let { EntityPojoBean(it) })
            updateClassName(entity?.let { EntityPojoBean(it) })

            initParentEntityViewField()
            setIdAttributes(rootAttrNode, attributesTree, isCreatable.get(), isUpdatable.get())

            TreeUtil.expand(attributesTree, 2)
        }
        // Initial fill with no entity selected, so every known view is listed.
        initParentEntityViewField()

        // Fires only on user selections, so the programmatic selection in
        // initParentEntityViewField does not loop back here. A view belonging to a different
        // entity switches the entity combo, whose listener then refilters this combo.
        parentViewField.whenItemSelectedFromUi {
            val selectedItemTyped = entityField.getSelectedItemTyped()
            if (selectedItemTyped?.fqn != entityViewsToEntityMap[it]) {
                entityField.selectByFqn(entityViewsToEntityMap[it])
            }
            setIdAttributes(rootAttrNode, attributesTree, isCreatable.get(), isUpdatable.get())
        }

        init()
    }

    /**
     * Adds the three fields, then the property panel, then a splitter with the decorated tree on
     * the left and the attribute detail panel on the right, then a hidden error label.
     */
    override fun setupComponents() {
        super.setupComponents()

        addComponent(EntityResourceBundle.title("parent"), parentViewField)
        addComponent(EntityResourceBundle.title("jpa.entity"), entityField)
        addComponent(EntityResourceBundle.title("entity.view.class.name"), classNameField)

        // Horizontal split that starts at half and remembers its proportion under SPLITTER_KEY.
        val splitter = OnePixelSplitter(false, SPLITTER_KEY, 0.5f)
        splitter.firstComponent = getDecorator().createPanel()

        val wrapPanel = JPanel(BorderLayout())
        wrapPanel.minimumSize = Dimension(450, 200)
        wrapPanel.preferredSize = Dimension(900, 400)
        wrapPanel.add(splitter, BorderLayout.CENTER)

        mainPanel.add(propertyPanel, CC().spanX().growX())

        mainPanel.add(wrapPanel, CC().spanX().growX())
        // rightPanel must be initialised before it is handed to the splitter.
        initRightPanel()
        splitter.secondComponent = rightPanel
        addLanguageSelectIfNeeded()

        errorLabel = JBLabel().apply {
            foreground = UIUtil.getErrorForeground()
        }
        errorLabel.isVisible = false
        mainPanel.add(errorLabel, CC().spanX().growX())

        // On each selection change, the right panel is emptied and refilled with an
        // EntityViewAttributePanel for the new node, or left empty when nothing is selected.
        attributesTree.addTreeSelectionListener {
            rightPanel.removeAll()
            val selectedNode = this.selectedNode
            selectedNode?.let {
                val entityViewAttributePanel = EntityViewAttributePanel(this, it)
                rightPanel.add(entityViewAttributePanel, BorderLayout.CENTER)
            }
            refreshRightPanel()
        }
    }

    /**
     * Does nothing if the user has disabled the class name field. Example: entity class Order with
     * the default postfix gives OrderView, passed through generateUniqueName for the target
     * package. With no entity, the field shows just the postfix.
     */
    override fun updateClassName(pojoClass: PojoBean?) {
        if (!classNameField.isEnabled) return

        val postfix = getPostfix()
        val className = if (pojoClass == null) postfix
        else generateUniqueName(targetPackageField.text.trim(), pojoClass.className + postfix)!!

        classNameField.text = className
    }

    override fun convertToSpecificClassName(className: String): String {
        return className + getPostfix()
    }

    override fun getPostfix(): String {
        // Uses the configured postfix and falls back to View when none is set.
        return JpaPluginProjectConfig.getInstance(project).getState().entityViewClassNamePostfix ?: "View"
    }

    /**
     * The list stays empty when no creator exists for the selected language or the creator returns
     * null.
     */
    override fun createResult(): List<PsiClass> {
        val psiClasses = mutableListOf<PsiClass>()
        val entityView = getEntityView()
        val language = languageRadioButtonPanel.sourceLanguage().language
        val pc = EntityViewCreator.getInstance(project, language)?.createEntityView(entityView, getSelectedDirectory())
        if (pc != null) {
            psiClasses.add(pc)
        }
        return psiClasses
    }

    /**
     * Copies the flags, parent, name and package, then starts recursion at each root child.
     * collectEntityViewAttributes reaches deeper nodes.
     */
    private fun getEntityView(): EntityView {
        val selectedItemTyped = entityField.getSelectedItemTyped()
        val entityView = EntityView(selectedItemTyped?.fqn)
        entityView.isCreatable = isCreatable.get()
        entityView.isUpdatable = isUpdatable.get()
        entityView.parent = parentViewField.getSelectedItemTyped()
        entityView.className = classNameField.text.trim()
        entityView.packageName = targetPackageField.text.trim()
        for (rootIdx in 0 until rootAttrNode.childCount) {
            (rootAttrNode.getChildAt(rootIdx) as? CheckedTreeNode)
                    ?.let { collectEntityViewAttributes(it, entityView) }
        }

        return entityView
    }

    /**
     * Lists a leading null entry (no parent) plus the views whose entity matches the selection, or
     * every view when no entity is selected, sorted by simple class name. Example: with views
     * a.OrderView→Order and b.ItemView→Item and Order selected, the items are null and
     * a.OrderView. A previously chosen b.ItemView is reset to null, while a matching parent stays
     * selected.
     */
    private fun initParentEntityViewField() {
        val selectedEntity = entityField.getSelectedItemTyped()
        val selectedParent = parentViewField.getSelectedItemTyped<String>()
        val destination = entityViewsToEntityMap.filter {
            selectedEntity == null || it.value == selectedEntity.fqn
        }

        parentViewField.setItems(listOf(null) + destination.keys.sortedBy { ClassUtil.extractClassName(it) })
        parentViewField.setSelectedItemTyped(
                if (selectedEntity != null && selectedParent != null && entityViewsToEntityMap[selectedParent] != selectedEntity.fqn) {
                    null
                } else selectedParent
        )
    }

    /**
     * attrOwnerName is passed only from collectFlatAttributes and becomes the prefix of the
     * flattened attribute name.
     */
    private fun collectEntityViewAttributes(attrNode: CheckedTreeNode,
                                            attributesOwner: ViewAttributesOwner,
                                            attrOwnerName: String? = null) {
        val attrModel = attrNode.userObject as? AttributeNodeModel ?: return
        val parentAttrModel = (attrNode.parent as? CheckedTreeNode)?.userObject as? AttributeNodeModel
        val attr = attrModel.entityAttribute

        val isEntityNode = attr.type is Entity
        // An unchecked entity node is still processed when some child is checked, because its
        // children contribute attributes.
        if (!attrNode.isChecked && !(isEntityNode && AbstractAttributesTreeDialog.hasCheckedChildNode(attrNode))) return
        val entityViewAttributeModel = EntityViewAttributeModel(attr)
        val attrModelName = attrModel.name!!
        // Example: with owner prefix customer and child name, the name becomes customerName,
        // unFlatName becomes the parent attribute name, a dot, then name, and the parent's entity
        // FQN is recorded in innerEntitiesFqn.
        entityViewAttributeModel.name = if (attrOwnerName == null) {
            entityViewAttributeModel.unFlatName = attr.name
            attrModelName
        } else {
            entityViewAttributeModel.unFlatName = parentAttrModel?.entityAttribute?.name + "." + attr.name
            parentAttrModel?.entityAttribute?.type?.fqn?.let { entityViewAttributeModel.innerEntitiesFqn.add(it) }
            attrOwnerName + StringUtil.capitalize(attrModelName)
        }
        // For a FLAT entity node, no model of its own is added: its children go straight into the
        // current owner under a prefixed name, and the model built above is not stored.
        if (isEntityNode) {
            entityViewAttributeModel.parent = attrModel.parent

            val subClassType = getProcessedSubClassType(attrNode, attrModel)
            if (subClassType == SubDtoType.FLAT) {
                collectFlatAttributes(attrNode, attributesOwner, attrOwnerName)
            } else {
                entityViewAttributeModel.subClassType = subClassType
                val entityViewClassName = attrModel.className
                // NEW_CLASS joins the chosen package and class name. The other types take the
                // existing class FQN, and only NEW_NESTED_CLASS records a nested class name.
                entityViewAttributeModel.entityViewFqn = if (subClassType == SubDtoType.NEW_CLASS) {
                    "${attrModel.classPackage}.$entityViewClassName"
                } else {
                    attrModel.existingClassFqn
                }
                entityViewAttributeModel.entityViewNestedClassName =
                        if (subClassType == SubDtoType.NEW_NESTED_CLASS) entityViewClassName else null

                // Children are collected into this attribute model as their owner, without a name
                // prefix, so the nested view gets its own attribute list.
                for (childIdx in 0 until attrNode.childCount) {
                    (attrNode.getChildAt(childIdx) as? CheckedTreeNode)
                            ?.let { collectEntityViewAttributes(it, entityViewAttributeModel) }
                }

                attributesOwner.attributes.add(entityViewAttributeModel)
            }
        } else {
            val parentNode = attrNode.parent as? CheckedTreeNode
            // A plain attribute is marked FLAT when its parent's processed type is FLAT.
            if (parentNode != null && parentAttrModel != null && getProcessedSubClassType(parentNode, parentAttrModel) == SubDtoType.FLAT) {
                entityViewAttributeModel.subClassType = SubDtoType.FLAT
            }
            attributesOwner.attributes.add(entityViewAttributeModel)
        }
    }

    // A flat collection attribute with more than one checked child becomes a nested class
    private fun getProcessedSubClassType(attrNode: CheckedTreeNode, attrModel: AttributeNodeModel): SubDtoType? {
        // Zero or one checked child keeps FLAT. Example: a FLAT tags collection with both name and
        // id checked becomes NEW_NESTED_CLASS.
        var subDtoType = attrModel.subClassType
        if (subDtoType == SubDtoType.FLAT && attrModel.entityAttribute.collectionType != null) {
            subDtoType = if (AbstractAttributesTreeDialog.checkedChildNodeCount(attrNode) <= 1) subDtoType else SubDtoType.NEW_NESTED_CLASS
        }
        return subDtoType
    }

    /**
     * Rejects a FLAT node below the top level that has a FLAT ancestor, reporting the error
     * against its subClassType field. Otherwise the base checks decide.
     */
    override fun validateTreeNode(attrNode: CheckedTreeNode, classModelFqns: MutableSet<String>, selectedNodeNames: MutableSet<String>): Boolean {
        val attrModel = attrNode.userObject as? AttributeNodeModel ?: return true
        val entityAttr = attrModel.entityAttribute
        if (!isEnableToBeFlat(attrNode)) {
            return errorDetailsFiled(attrNode as DefaultMutableTreeNode,
                    EntityResourceBundle.message("invalid.subEntityView.type", entityAttr.name), "subClassType")
        }
        return super.validateTreeNode(attrNode, classModelFqns, selectedNodeNames)
    }

    private fun isEnableToBeFlat(node: CheckedTreeNode): Boolean {
        val attrNodeModel = node.userObject as? AttributeNodeModel ?: return true
        // The root is level 0 and its children are level 1, so only nodes two or more levels deep
        // are checked.
        return if (attrNodeModel.subClassType == SubDtoType.FLAT && node.level > 1) {
            !hasFlatParent(node)
        } else true
    }

    /**
     * Walks up the parents until it finds a FLAT ancestor, the root, or a parent that is not a
     * CheckedTreeNode.
     */
    private fun hasFlatParent(node: CheckedTreeNode): Boolean {
        if (node.level < 1) return false
        val parentNode = node.parent as? CheckedTreeNode ?: return false
        val parentAttrModel = parentNode.userObject as? AttributeNodeModel
        return if (parentAttrModel?.subClassType == SubDtoType.FLAT) true
        else hasFlatParent(parentNode)
    }

    /**
     * For a collection owner, each child node's user object is replaced in the tree itself with a
     * copy that carries the owner's collection type and a pluralized name. The owner name is
     * unpluralized to match. Example: owner items (a List) with child name gives prefix item and
     * child names, which combine into itemNames.
     */
    private fun collectFlatAttributes(attrNode: CheckedTreeNode, attributesOwner: ViewAttributesOwner, parentAttrOwnerName: String?) {
        val attrModel = attrNode.userObject as? AttributeNodeModel ?: return
        for (childIdx in 0 until attrNode.childCount) {
            (attrNode.getChildAt(childIdx) as? CheckedTreeNode)
                    ?.apply {
                        var isPluralFormAttr = false
                        val ownerAttrCollType = attrModel.entityAttribute.collectionType
                        val childAttrNodeModel = userObject as? AttributeNodeModel
                        if (ownerAttrCollType != null && childAttrNodeModel != null) {
                            isPluralFormAttr = true
                            val copyEntityAttr = EntityAttributeModel(childAttrNodeModel.entityAttribute)
                            copyEntityAttr.collectionType = ownerAttrCollType
                            userObject = AttributeNodeModel(copyEntityAttr).apply {
                                name = childAttrNodeModel.name?.let { StringUtil.pluralize(it) }
                                constraints = childAttrNodeModel.constraints
                            }
                        }
                        var attrOwnerName = attrModel.name
                        if (isPluralFormAttr && attrOwnerName != null) {
                            attrOwnerName = StringUtil.unpluralize(attrOwnerName) ?: attrOwnerName
                        }
                        // A non-blank outer prefix is prepended, so nested flat levels chain.
                        // Example: order plus items gives orderItems.
                        if (!parentAttrOwnerName.isNullOrBlank()) {
                            attrOwnerName = parentAttrOwnerName + attrOwnerName?.let { StringUtil.capitalize(it) }
                        }
                        collectEntityViewAttributes(this, attributesOwner, attrOwnerName)
                    }
        }
    }

    override fun selectPojoBean(pojoBean: PojoBean, isEnabled: Boolean) {
        // Only entity beans select an entry in the combo. Any other bean is ignored.
        if (pojoBean is EntityPojoBean) {
            entityField.selectEntity(pojoBean.entity)
            updateClassName(pojoBean)
        }
    }

    /**
     * Limits module choices to those that HProjectUtils reports as Blaze Persistence projects.
     */
    override fun checkModuleForSourceRoot() = Predicate<Module> { HProjectUtils.isBlazePersistenceProject(project, it) }

    /**
     * An inner class, so its checkbox listeners can reach the dialog's tree and flags.
     */
    inner class EntityViewPropertyPanel : PropertyPanel() {

        private lateinit var isCreatableCheckBox: JBCheckBox
        private lateinit var isUpdatableCheckBox: JBCheckBox

        init {
            addNewLine(2)
        }

        override fun getPanelComponents(): MutableList<JComponent> {

            isCreatableCheckBox = createCheckBox(
                    EntityResourceBundle.message("creatable"), isCreatable.property
            )
            isUpdatableCheckBox = createCheckBox(
                    EntityResourceBundle.message("updatable"), isUpdatable.property
            )

            // Takes this flag's new value from the checkbox and the other flag from its property,
            // then re-applies the id lock to the current tree.
            isCreatableCheckBox.whenStateChanged {
                val checkBox = it.source as JBCheckBox
                setIdAttributes(rootAttrNode, attributesTree, checkBox.isSelected, isUpdatable.get())
            }

            isUpdatableCheckBox.whenStateChanged {
                val checkBox = it.source as JBCheckBox
                setIdAttributes(rootAttrNode, attributesTree, isCreatable.get(), checkBox.isSelected)
            }

            return mutableListOf(isCreatableCheckBox, isUpdatableCheckBox)
        }
    }
}
