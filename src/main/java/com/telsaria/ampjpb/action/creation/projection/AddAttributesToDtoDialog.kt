/*
 * Shows a dialog for adding entity attributes to one or more DTO classes of that entity: a
 * checkable tree of DTOs and their attributes on the left and a detail panel for the selected node
 * on the right. setupComponents builds one node per DTO and passes initAttrNode two predicates:
 * one checks attributes already in that DTO or equal to the given field, the other holds when the
 * field is missing from the DTO. Node selection drives the right panel. Afterwards, buildModel
 * turns the tree into AddToDtoModel objects, while createResult returns an empty list.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.entity.DtoFieldSearcherEp
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.util.psiDelegate
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiField
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.OnePixelSplitter
import com.intellij.util.containers.TreeTraversal
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JPanel
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import net.miginfocom.layout.CC

class AddAttributesToDtoDialog(project: Project,
                               directory: PsiDirectory,
                               private val pojoBean: PojoBean,
                               val dtoClass: PsiClass? = null,
                               selectedField: PsiField? = null) : DtoTreeDialog(project, directory, MainResourceBundle.message("add.attributes.dto")) {
    /**
     * Stored through psiDelegate rather than as a plain field, and read later by setupComponents
     * to check and preselect this field.
     */
    private var selectedField: PsiField? by selectedField.psiDelegate()

    init {
        // Runs after the primary-constructor properties are assigned, since setup reads pojoBean
        // and dtoClass.
        init()
    }

    /**
     * PSI-backed attributes yield their element if it is a PsiField; other attributes are looked
     * up by name in the entity class and its superclasses. Returns null when the bean has no
     * PsiClass.
     */
    private fun psiField(attribute: EntityAttribute, pojoBean: PojoBean): PsiField? {
        return if (attribute is EntityAttributePsi) {
            attribute.psiElement as? PsiField
        } else {
            val psiClass = pojoBean.psiClass ?: return null
            psiClass.findFieldByName(attribute.name, true)
        }
    }

    /**
     * True as soon as any registered searcher reports at least one matching DTO field; the field
     * must belong to a class or the non-null assertion throws.
     */
    private fun isFieldPresentInDto(field: PsiField, dtoClass: PsiClass): Boolean =
            DtoFieldSearcherEp.getAll(project).any { it.getDtoFields(field.containingClass!!, dtoClass, field).isNotEmpty() }

    override fun setupComponents() {
        // A fixed dtoClass limits the tree to that single DTO; otherwise every DTO and projection
        // known for the entity's fqn is listed.
        val dtos: List<PsiClass> = if (dtoClass != null) listOf(dtoClass)
        else EntityDtoService.getInstance(project).getDtosAndProjectionsForEntity(pojoBean.fqn)
        val splitter = OnePixelSplitter(false, SPLITTER_KEY, 0.5f)
        rootAttrNode = CheckedTreeNode(null to "root_node")
        attributesTree = DtoAttributesTree(project, rootAttrNode)
        dtos.forEach { dtoClass ->
            val dtoNode = CheckedTreeNode(DtoTreeModel(dtoClass))
            // Attributes whose field cannot be resolved start unchecked; a resolved field starts
            // checked if it is the passed-in field or the DTO already has it.
            initAttrNode(pojoBean, dtoNode, { attribute ->
                psiField(attribute, pojoBean)?.let { field ->
                    field == selectedField || isFieldPresentInDto(field, dtoClass)
                } ?: false
            }, { node ->
                val attribute = (node.userObject as? AttributeNodeModel)?.entityAttribute
                // Nodes without an attribute model or resolvable field count as missing, so the
                // predicate holds for them.
                val field = attribute?.let { psiField(it, pojoBean) }
                field == null || !isFieldPresentInDto(field, dtoClass)
            })
            rootAttrNode.add(dtoNode)
        }
        initRightPanel()

        splitter.secondComponent = rightPanel

        val wrapPanel = JPanel(BorderLayout())
        wrapPanel.minimumSize = Dimension(300, 200)
        wrapPanel.preferredSize = Dimension(800, 400)
        wrapPanel.add(splitter, BorderLayout.CENTER)
        mainPanel.add(wrapPanel, CC().spanX().growX())

        // Each selection change clears the right panel; with no selected node it stays empty.
        attributesTree.addTreeSelectionListener {
            rightPanel.removeAll()
            selectedNode?.let {
                rightPanel.add(AddAttributeToDtoAttributePanel(this, it), BorderLayout.CENTER)
            }
            refreshRightPanel()
        }

        (attributesTree.model as DefaultTreeModel).nodeStructureChanged(rootAttrNode)
        splitter.firstComponent = getDecorator().createPanel()

        // Post-order walk expands the parent of every checked node so checked attributes are
        // visible; with a fixed dtoClass every node's parent is expanded.
        TreeUtil.treeNodeTraverser(rootAttrNode)
                .traverse(TreeTraversal.POST_ORDER_DFS)
                .consumeEach {
                    val node = it as CheckedTreeNode
                    if (node.isChecked || dtoClass != null) node.path?.let { path ->
                        attributesTree.expandPath(TreePath(path).parentPath)
                    }
                }
        if (dtoClass != null && selectedField != null) {
            // Only the first DTO node is searched, which is the sole DTO when dtoClass is set.
            // Example: a selected field "email" matches the child named "email", and selecting it
            // fires the listener above to show its panel.
            val selectedNode = rootAttrNode.getChildAt(0).children().asSequence()
                    .firstOrNull {
                        ((it as? CheckedTreeNode)?.userObject as? AbstractAttributeNodeModel)?.name
                                .equals(selectedField?.name)
                    }
            selectedNode?.let {
                attributesTree.selectionPath = TreePath((it as? CheckedTreeNode)?.path)
            }
        }
        initErrorLabel()
        mainPanel.add(errorLabel, CC().spanX().growX())
    }

    override fun createCheckedTreeNode(nodeModel: AttributeNodeModel): AttributeCheckedTreeNode =
            AttributeCheckedTreeNode(nodeModel)

    override fun getPackageName() = ""

    override fun updateClassName(pojoClass: PojoBean?) {
    }

    /**
     * Example: "User" with postfix "Dto" gives "UserDto"; a null postfix in the config leaves the
     * name unchanged.
     */
    override fun convertToSpecificClassName(className: String): String = className + getPostfix()

    override fun getPostfix(): String = JpaPluginProjectConfig.getInstance(project).state.dtoClassNamePostfix ?: ""

    override fun doValidateAll(): List<ValidationInfo> = mutableListOf()

    override fun createResult(): List<PsiClass> = listOf<PsiClass>()

    /**
     * Builds one AddToDtoModel per top-level node whose user object is a DtoTreeModel, whatever
     * its check state, filling it from all of that node's children.
     */
    fun buildModel(): List<AddToDtoModel> {
        return mutableListOf<AddToDtoModel>().apply {
            (0 until rootAttrNode.childCount)
                    .map { rootAttrNode.getChildAt(it) as? CheckedTreeNode }
                    .filterNotNull()
                    .forEach { attrNode ->
                        (attrNode.userObject as? DtoTreeModel)?.dtoClass?.let { dtoClass ->
                            val dtoModel = AddToDtoModel(
                                    dtoClass = dtoClass
                            )
                            attrNode.children().asSequence().forEach { child ->
                                collectDTOAttributes(child as CheckedTreeNode, dtoModel)
                            }
                            add(dtoModel)
                        }
                    }
        }
    }

    override fun getPackageRecentKey(): String =
            "com.telsaria.ampjpb.action.creation.projection.AddAttributesToDtoDialog"

    override fun getClassNameErrorMessage(): String = ""

    /**
     * Unchecked nodes always pass.
     */
    override fun validateTreeNode(attrNode: CheckedTreeNode, classModelFqns: MutableSet<String>, selectedNodeNames: MutableSet<String>): Boolean {
        if (!attrNode.isChecked) {
            return true
        }
        when (val userObject = attrNode.userObject) {
            is DtoTreeModel -> {
                // Each DTO gets its own name set, so attribute names are only compared within one
                // DTO.
                val dtoSelectedFields = mutableSetOf<String>()
                attrNode.children().iterator().forEach { dtoNode ->
                    val node = dtoNode as? CheckedTreeNode ?: return@forEach
                    // Stops at the first child that fails.
                    if (!validateTreeNode(node, mutableSetOf(), dtoSelectedFields)) {
                        return false
                    }
                }
            }
            is AttributeNodeModel -> {
                return if (attrNode.isEnabled) {
                    // Enabled attributes go to the base check with a fresh class-name set.
                    super.validateTreeNode(attrNode, mutableSetOf(), selectedNodeNames)
                } else {
                    // Disabled attributes pass but record their name (empty if null) so that later
                    // siblings see it among the selected names.
                    val fieldName = userObject.name ?: ""
                    selectedNodeNames.add(fieldName)

                    true
                }
            }
        }

        return true
    }

    companion object {
        private const val SPLITTER_KEY = "AddAttributesToDtoDialog.splitter"
    }
}
