/*
 * Collects an entity, a class name and a tree of checked attributes, then generates Spring
 * projection classes from them. Picking an entity in pojoBeanField rebuilds the attribute tree and
 * the class name. Selecting a tree node shows a ProjectionAttributePanel for it on the right. On
 * confirm, createResult walks the tree recursively through createSubProjection to build a
 * Projection model. Along the way it writes separate files for NEW_CLASS nodes, turns
 * NEW_NESTED_CLASS nodes into inner classes and links EXIST_CLASS nodes by FQN; the top-level
 * projection is created last.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.repository.RepositoryCreator
import com.telsaria.ampjpb.action.creation.repository.RepositoryCreator.Projection
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.EntityResourceBundle.message
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.sourceRoot
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.util.containers.TreeTraversal
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JPanel
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath
import net.miginfocom.layout.CC

class ProjectionCreateDialog(
        project: Project,
        directory: PsiDirectory
) : AttributesTreeDialog(project, directory, "New Spring Projection") {

    companion object {
        /**
         * RECENT_KEY keys the package recents list, and SPLITTER_KEY persists the splitter
         * proportion.
         */
        private const val RECENT_KEY: String = "ProjectionCreateDialog.RecentsKey"
        private const val SPLITTER_KEY: String = "ProjectionCreateDialog.splitter"
    }

    init {
        isAddSeparator = false

        // The root holds a null attribute; createSubProjection reads only its children, so the
        // root never becomes a projection attribute itself.
        rootAttrNode = CheckedTreeNode(Pair.create<EntityAttribute, String?>(null, "root_node"))
        attributesTree = DtoAttributesTree(project, rootAttrNode)
        attributesTree.emptyText.text = message("no.attributes")
        // Expands the parent of each checked node so that preselected attributes are visible.
        TreeUtil.treeNodeTraverser(rootAttrNode)
                .traverse(TreeTraversal.POST_ORDER_DFS)
                .consumeEach { expandCheckedNode(it) }

        // Changing the entity rebuilds the attributes and class name, then expands the first two
        // tree levels.
        pojoBeanField.addItemListener {
            val pojoClass = pojoBeanField.pojoBean
            updateAttributes(pojoClass)
            updateClassName(pojoClass)
            TreeUtil.expand(attributesTree, 2)
        }

        init()
    }

    override fun getPostfix(): String {
        // Falls back to "Info" when no postfix is configured, so entity Owner gives OwnerInfo.
        return JpaPluginProjectConfig.getInstance(project).state.projectionClassNamePostfix ?: "Info"
    }

    override fun updateClassName(pojoClass: PojoBean?) {
        // A disabled field keeps its text; with no entity selected the name is the postfix alone,
        // e.g. "Info".
        if (classNameField.isEnabled) {
            classNameField.text = (pojoClass?.className ?: "") + getPostfix()
        }
    }

    override fun convertToSpecificClassName(className: String): String = "$className${getPostfix()}"
    override fun getPackageRecentKey(): String = RECENT_KEY

    override fun setupComponents() {
        super.setupComponents()
        addComponent(EntityResourceBundle.title("domain.entity"), pojoBeanField, componentConstraints = CC())
        addComponent(EntityResourceBundle.title("projection.class.name"), classNameField)

        val decorator: ToolbarDecorator = this.getDecorator()

        // Horizontal split at 0.5: the decorated tree goes on the left and the per-node panel on
        // the right.
        val splitter = OnePixelSplitter(false, SPLITTER_KEY, 0.5f)
        splitter.firstComponent = decorator.createPanel()

        val wrapper = JPanel(BorderLayout())
        wrapper.minimumSize = Dimension(450, 200)
        wrapper.preferredSize = Dimension(900, 400)
        wrapper.add(splitter, BorderLayout.CENTER)

        mainPanel.add(wrapper, CC().spanX().growX())

        initRightPanel()
        splitter.secondComponent = rightPanel

        addLanguageSelectIfNeeded()

        // Starts hidden.
        errorLabel = JBLabel().apply {
            foreground = UIUtil.getErrorForeground()
        }.also {
            it.isVisible = false
        }

        mainPanel.add(errorLabel, CC().spanX().growX())

        // Each selection change clears the right panel, so with no selection it stays empty.
        attributesTree.addTreeSelectionListener {
            rightPanel.removeAll()
            selectedNode?.let {
                rightPanel.add(ProjectionAttributePanel(this, it), BorderLayout.CENTER)
            }
            refreshRightPanel()
        }
    }

    override fun hasExtraPaddingComponents(): Boolean = true

    override fun doValidateAll(): List<ValidationInfo> {
        val validations = super.doValidateAll()
        // validateEntityField may return null, which listOfNotNull drops; union also removes
        // duplicate results.
        return (validations union listOfNotNull(validateEntityField())).toList()
    }

    /**
     * When parentProjection is null, this builds the top-level projection from the dialog fields.
     * Otherwise it takes entityFqn from the node's Entity-typed attribute. Recursion runs before
     * the sub-type switch, so deeper NEW_CLASS files are created and added to projectionClasses
     * before their parents.
     */
    private fun createSubProjection(rootCheckedNode: CheckedTreeNode,
                                    parentProjection: Projection?,
                                    projectionClasses: MutableList<PsiClass>): Projection {

        val projection = Projection()
        if (parentProjection == null) {
            projection.className = classNameField.text.trim()
            projection.packageName = targetPackageField.text.trim()
            val pojoBean = pojoBeanField.pojoBean
            projection.entityFqn = pojoBean?.fqn
        } else {
            val attr = (rootCheckedNode.userObject as? AttributeNodeModel)?.entityAttribute
            if (attr?.type is Entity) {
                projection.entityFqn = (attr.type as Entity).fqn
            }
        }

        for (rootIdx in 0 until rootCheckedNode.childCount) {
            // Children that are not checked nodes or carry no AttributeNodeModel are skipped.
            val currentNode = rootCheckedNode.getChildAt(rootIdx) as? CheckedTreeNode ?: continue
            val attr = (currentNode.userObject as? AttributeNodeModel) ?: continue
            val entityAttribute = attr.entityAttribute

            if (entityAttribute.type is Entity) {
                // An Entity attribute is descended into if it is checked, has a checked
                // descendant, or points at an existing class even when nothing under it is
                // checked.
                if (currentNode.isChecked || hasCheckedChildNode(currentNode) || attr.subClassType == SubDtoType.EXIST_CLASS) {
                    createSubProjection(currentNode, projection, projectionClasses).also { subProjection ->
                        when (attr.subClassType) {
                            SubDtoType.NEW_NESTED_CLASS -> {
                                // The result is discarded; the inner class is only registered on
                                // projection.
                                findOrCreateInnerProjection(projection, attr, entityAttribute, subProjection)
                            }
                            SubDtoType.NEW_CLASS -> {
                                attr.classPackage?.let { classDirName ->
                                    val className: String = attr.className ?: (attr.entityAttribute.name + getPostfix())
                                    val rootSourceDir = selectedDirectory.sourceRoot
                                    // With no source root, the sub-projection is dropped without a
                                    // file or an association.
                                    if (rootSourceDir != null) {
                                        val srcDirectory = DirectoryUtil.findOrCreatePackageDirectory(rootSourceDir, classDirName)
                                        subProjection.className = className
                                        subProjection.packageName = classDirName
                                        val pc = RepositoryCreator.getInstance(project)
                                                .createProjection(subProjection, srcDirectory, languageRadioButtonPanel.sourceLanguage())
                                        // Only a successfully created class is returned and linked
                                        // to the parent.
                                        if (pc != null) {
                                            // For example, "com.a.dto" and "OwnerInfo" give
                                            // "com.a.dto.OwnerInfo"; this overwrites
                                            // subProjection.className after the file is written.
                                            val projectionClassName = classDirName + "." + className
                                            associateProjectionWithAttribute(subProjection, projectionClassName, entityAttribute)
                                            projectionClasses += pc
                                            projection.associatedClasses.add(subProjection)
                                        }
                                    }
                                }
                            }
                            SubDtoType.EXIST_CLASS -> {
                                // A null existing FQN leaves the attribute out of the parent.
                                attr.existingClassFqn?.let { existingClassFqn ->
                                    associateProjectionWithAttribute(subProjection, existingClassFqn, entityAttribute)
                                    projection.associatedClasses.add(subProjection)
                                }
                            }
                            else -> {}
                        }
                    }
                }
            } else if (currentNode.isChecked) {
                // Non-entity attributes count only when they are checked themselves.
                projection.attributes.add(entityAttribute)
            }
        }

        return projection
    }

    override fun createResult(): List<PsiClass> {
        val projectionClasses = mutableListOf<PsiClass>()
        val projection = createSubProjection(rootAttrNode, null, projectionClasses)
        // The top-level file is written after all nested NEW_CLASS files, so it ends up last in
        // the list; if its creation returns null, only the nested classes are returned.
        val topLevelProjection = RepositoryCreator.getInstance(project).createProjection(projection, selectedDirectory, languageRadioButtonPanel.sourceLanguage())
        if (topLevelProjection != null) {
            projectionClasses.add(topLevelProjection)
        }
        return projectionClasses
    }

    /**
     * Inner classes are deduplicated by name: if one already exists, the new sub-projection is
     * discarded and the existing one is returned unchanged. The default name here uses attr.name
     * rather than entityAttribute.name.
     */
    private fun findOrCreateInnerProjection(projection: Projection,
                                            attr: AttributeNodeModel,
                                            ownerAttr: EntityAttribute,
                                            createdInnerProjection: Projection): Projection {

        val projectionClassName: String = attr.className ?: (attr.name + getPostfix())
        val existingProjection: Projection? = projection.innerClasses.firstOrNull { it.className == projectionClassName }

        return if (existingProjection == null) {
            associateProjectionWithAttribute(createdInnerProjection, projectionClassName, ownerAttr)
            projection.innerClasses.add(createdInnerProjection)
            createdInnerProjection
        } else {
            existingProjection
        }
    }

    private fun associateProjectionWithAttribute(createdInnerProjection: Projection,
                                                 projectionClassName: String,
                                                 ownerAttr: EntityAttribute) {

        // collectionFqn stays null when the owning attribute is not a collection.
        createdInnerProjection.apply {
            className = projectionClassName
            attributeOwnerName = ownerAttr.name
            collectionFqn = ownerAttr.collectionType?.fqn
        }
    }

    override fun getClassNameErrorMessage(): String = message("Validation.projectionExists")
    override fun getHelpId(): String = JpaHelpConstants.PluginDoc.projectionCreation

    private fun expandCheckedNode(treeNode: TreeNode) {
        // Every traversed node must be a CheckedTreeNode or this cast throws.
        val node = treeNode as CheckedTreeNode
        if (node.isChecked) {
            // Expands the parent path only, which reveals the node without opening its children.
            node.path?.let { path ->
                attributesTree.expandPath(TreePath(path).parentPath)
            }
        }
    }

}
