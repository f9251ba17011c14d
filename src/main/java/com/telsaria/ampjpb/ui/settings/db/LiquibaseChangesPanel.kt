/*
 * Shows the project's configured Liquibase changes in a split settings panel, with a tree on the
 * left and a property form on the right for the selected change. init() loads the config into
 * ChangeWrapper copies and groups them under category nodes. It then expands the tree and selects
 * the first change. Each selection builds a ChangeWrapperPropertyForm, whose fields come from
 * ChangeWrapperFieldFactory. Edits to location or danger level tell the tree to repaint the
 * selected node, and each wrapper keeps its original change so callers can detect and rebuild
 * edits.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.propertyform.FormFieldFactory
import com.telsaria.ampjpb.ui.propertyform.FormPresentationModel
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.telsaria.ampjpb.ui.propertyform.JFormHelper
import com.telsaria.ampjpb.ui.propertyform.SimplePropertyForm
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TitledSeparator
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.tree.TreeUtil
import com.jgoodies.binding.beans.Model
import java.awt.BorderLayout
import java.awt.Dimension
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.LinkedHashMap
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeSelectionModel
import net.miginfocom.layout.CC

/**
 * The tree model has a null root and liquibaseWrapperChanges is empty until init() is called.
 */
class LiquibaseChangesPanel(val project: Project) : JPanel(BorderLayout()) {

    private val tree = ChangesTree()
    /**
     * This list is refilled by initModel and read by outside callers to find edited wrappers, for
     * example through hasChanged and buildLiquibaseChange.
     */
    val liquibaseWrapperChanges = mutableListOf<ChangeWrapper>()
    private val rightPanel = JPanel(BorderLayout())
    val liquibaseSearchHelper = LiquibaseSearchHelper.getInstance(project)

    init {

        val splitter = Splitter(false, 0.5f)
        val scrollPane = ScrollPaneFactory.createScrollPane(tree)
        scrollPane.setMaximumSize(Dimension(Int.MAX_VALUE, 500))
        splitter.setFirstComponent(scrollPane)
        splitter.setSecondComponent(rightPanel)
        add(splitter)

        // Every selection change clears the right panel, so it stays empty when nothing or only a
        // category node is selected.
        tree.addTreeSelectionListener {
            val selectionPath = tree.getSelectionPath()
            rightPanel.removeAll()

            if (selectionPath != null) {
                rightPanel.apply {
                    // This cast holds because initModel creates only DefaultMutableTreeNode
                    // instances.
                    val selectedNode = selectionPath.lastPathComponent as DefaultMutableTreeNode
                    when (selectedNode.userObject) {
                        is ChangeWrapper -> createChangeWrapperPanel(selectedNode.userObject as ChangeWrapper).also { add(it) }
                        else -> {
                        }
                    }
                }
            }

            // Components were removed and added after layout, so the panel must be laid out and
            // painted again to show the new form.
            rightPanel.revalidate()
            rightPanel.repaint()
        }
    }

    private fun createChangeWrapperPanel(wrapper: ChangeWrapper): JComponent {
        // A new form and factory are created on each selection, but they bind to the same wrapper
        // instance, so edits survive switching between nodes.
        return ChangeWrapperPropertyForm(wrapper, ChangeWrapperFieldFactory())
    }

    class ChangeWrapperPropertyForm(
            wrapper: ChangeWrapper,
            formFieldFactory: ChangeWrapperFieldFactory
    ) : SimplePropertyForm<ChangeWrapper>(formFieldFactory) {

        init {
            val fieldCaptions = mapOf(
                    "location" to LiquibaseResourceBundle.title("diff.changes.location"),
                    "dangerLevel" to LiquibaseResourceBundle.title("diff.danger.level"),
                    "context" to LiquibaseResourceBundle.title("diff.context"),
                    "labels" to LiquibaseResourceBundle.title("diff.labels")
            )
            // The caption keys are property ids that the factory's when branches also match, so a
            // key must be changed in both places.
            setBeanDataSourceAndCaptions(wrapper, fieldCaptions)
        }

        override fun attachField(propertyId: String?, field: JComponent?) {
            // The separator is added just before the context field, so context and any fields
            // attached after it sit under the Liquibase heading.
            if ("context" == propertyId) {
                add(TitledSeparator("Liquibase"), CC().growX().spanX())
            }
            super.attachField(propertyId, field)
        }

    }

    /**
     * This class is inner so it can reach project and liquibaseSearchHelper.
     */
    inner class ChangeWrapperFieldFactory : FormFieldFactory<ChangeWrapper> {

        override fun createComponent(
                presentationModel: FormPresentationModel<ChangeWrapper>,
                propertyId: String?
        ): JComponent? {
            val valueModel: FormValueModel = presentationModel.getModel(propertyId)
            val triggerChannel = presentationModel.triggerChannel
            val triggerCommit = Runnable { presentationModel.triggerCommit() }

            return when (propertyId) {
                "location" -> {
                    // The tree renderer draws strikeout, colour and the suffix from location, so a
                    // location change must repaint the node.
                    valueModel.addModelValueChangeListener(UpdateTreeNodeListener())
                    JFormHelper.createComboBox(
                            valueModel,
                            LiquibaseChange.Location.values().toList(),
                            triggerChannel,
                            triggerCommit,
                            true,
                            false
                    ).also {
                        // The combo box shows each location's label instead of the enum constant
                        // name.
                        it.renderer = SimpleListCellRenderer.create<LiquibaseChange.Location> { label, location, index ->
                            label.text = location.label
                        }
                    } as JComponent?
                }
                "dangerLevel" -> {
                    // The danger level sets the node's text colour, so it repaints the node too.
                    valueModel.addModelValueChangeListener(UpdateTreeNodeListener())
                    JFormHelper.createComboBox(
                            valueModel,
                            LiquibaseChange.DangerLevel.values().toList(),
                            triggerChannel,
                            triggerCommit,
                            true,
                            false
                    ) as JComponent?
                }
                "context" -> {
                    // no index access while the project is being indexed
                    val allContexts: Collection<String> = if (DumbService.isDumb(project)) {
                        emptyList<String>()
                    } else {
                        // Context suggestions are collected once, when the field is created, and
                        // do not refresh while the form stays open.
                        liquibaseSearchHelper.findAllContexts()
                    }
                    createAutoCompletionField(allContexts, valueModel, triggerCommit)
                }
                "labels" -> {
                    // In dumb mode the field stays editable, but it offers no label suggestions.
                    val allLabels: Collection<String> = if (DumbService.isDumb(project)) {
                        emptyList<String>()
                    } else {
                        liquibaseSearchHelper.findAllLabels()
                    }
                    createAutoCompletionField(allLabels, valueModel, triggerCommit)
                }
                else -> null
            }
        }

        private fun createAutoCompletionField(
                items: Collection<String>,
                valueModel: FormValueModel,
                triggerCommit: Runnable
        ): JComponent {
            return TextFieldWithAutoCompletionWithPopupButton(project).apply {
                setAutoCompletionItems(items)
                // The inner text field is bound to the value model, and triggerCommit pushes typed
                // text back into the wrapper.
                JFormHelper.bindAndInit(field, valueModel, triggerCommit)
            }
        }
    }

    inner class UpdateTreeNodeListener : PropertyChangeListener {
        override fun propertyChange(evt: PropertyChangeEvent?) {
            // This repaints the selected node, which is the edited wrapper's node because a form
            // exists only for the current selection.
            tree.updateSelectedNode()
        }
    }

    fun init() {
        tree.initModel()
        // Changes sit two levels below the hidden root, so expanding three levels opens every
        // category.
        TreeUtil.expand(tree, 3)

        selectFirstChange()
    }

    /**
     * The method walks root, then first category, then first change, and returns quietly when any
     * level is empty. With an empty config the root has zero children, so nothing is selected and
     * the right panel stays blank.
     */
    private fun selectFirstChange() {
        val root = tree.myTreeModel.root as? DefaultMutableTreeNode ?: return
        if (root.childCount == 0) return

        val firstCategory = root.getChildAt(0) as? DefaultMutableTreeNode ?: return
        if (firstCategory.childCount == 0) return

        val firstChange = firstCategory.getChildAt(0) as? DefaultMutableTreeNode ?: return
        if (firstChange.userObject is ChangeWrapper) {
            TreeUtil.selectInTree(firstChange, true, tree)
        }
    }

    private inner class ChangesTree : Tree() {

        val myTreeModel = DefaultTreeModel(null)

        init {
            model = myTreeModel
            // Several rows can be selected, but the selection listener and updateSelectedNode use
            // only getSelectionPath, which is the first selected path.
            selectionModel.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
            setCellRenderer(MyTreeCellRender())
            isRootVisible = false
            showsRootHandles = true
            // Speed search matches node text from toString, which for these nodes is the wrapper's
            // raw name or the category's toString.
            TreeSpeedSearch.installOn(this)
        }

        fun initModel() {
            val rootNode = DefaultMutableTreeNode()

            // A LinkedHashMap keeps categories in the order they are first seen. For example,
            // changes in categories A, B, A produce node A with two children, then node B.
            val category2NodeMap = LinkedHashMap<LiquibaseChange.Category, DefaultMutableTreeNode>()

            // Clearing first means a repeated init() does not duplicate wrappers. It also discards
            // any unsaved edits held in the previous wrappers.
            liquibaseWrapperChanges.clear()
            liquibaseWrapperChanges.addAll(LiquibaseChangesConfig.getInstance(project).liquibaseChanges.map { ChangeWrapper(it) })
            liquibaseWrapperChanges.forEach { change ->
                val category = change.category
                val categoryNode = category2NodeMap.getOrPut(category) {
                    // Category nodes allow children, while change nodes are created as leaves with
                    // allowsChildren false.
                    DefaultMutableTreeNode(category, true)
                        .also { rootNode.add(it) }
                }
                categoryNode.add(DefaultMutableTreeNode(change, false))
            }
            // Setting a new root replaces the whole structure, so earlier selections and
            // expansions are lost and init() expands and selects again afterwards.
            myTreeModel.setRoot(rootNode)
        }

        fun updateSelectedNode() {
            val selectedNode = selectionPath?.lastPathComponent as? DefaultMutableTreeNode
            if (selectedNode != null) {
                // nodeChanged only re-renders the one row without rebuilding the tree, so the
                // selection and the open form stay in place.
                myTreeModel.nodeChanged(selectedNode)
            }
        }
    }

    class MyTreeCellRender : ColoredTreeCellRenderer() {
        override fun customizeCellRenderer(
                tree: JTree,
                value: Any?,
                selected: Boolean,
                expanded: Boolean,
                leaf: Boolean,
                row: Int,
                hasFocus: Boolean
        ) {
            if (value !is DefaultMutableTreeNode) return
            val userObject = value.userObject
            when (userObject) {
                is ChangeWrapper -> {
                    // IGNORE and HIDE changes are struck out. IGNORE keeps the default colour
                    // because of the null colour, HIDE is greyed, and every other location uses
                    // the danger level's colour.
                    val style = if (userObject.location == LiquibaseChange.Location.IGNORE ||
                            userObject.location == LiquibaseChange.Location.HIDE
                    ) {
                        SimpleTextAttributes.STYLE_STRIKEOUT
                    } else SimpleTextAttributes.STYLE_PLAIN
                    val color = when {
                        userObject.location == LiquibaseChange.Location.IGNORE -> null
                        userObject.location == LiquibaseChange.Location.HIDE -> NamedColorUtil.getInactiveTextColor()
                        else -> userObject.dangerLevel.color
                    }
                    append(userObject.presentationName, SimpleTextAttributes(style, color))
                    // The location label follows the name in grey, for example a "Drop Table"
                    // entry followed by its location label.
                    append(" " + userObject.location.label, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
                is LiquibaseChange.Category -> {
                    // Category rows show the category title in bold.
                    append(userObject.title, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                }
                else -> {
                }
            }
        }
    }

    /**
     * This is an editable bean copy of a LiquibaseChange, and initChange is kept unchanged as the
     * baseline for comparison.
     */
    class ChangeWrapper(val initChange: LiquibaseChange) : Model() {

        val category = initChange.category
        val name = initChange.name
        /**
         * The display name is computed once from name and does not change.
         */
        val presentationName: String = HProjectUtils.separateByCamelCase(name)
        var location = initChange.location
        var dangerLevel = initChange.dangerLevel
        var context = initChange.context
        var labels = initChange.labels

        /**
         * The danger level goes through the constructor, while location, context and labels are
         * copied onto the new change afterwards.
         */
        fun buildLiquibaseChange() = LiquibaseChange(category, name, dangerLevel).also {
            it.location = this@ChangeWrapper.location
            it.context = this@ChangeWrapper.context
            it.labels = this@ChangeWrapper.labels
        }

        /**
         * Only the four form-editable fields are compared; category and name are fixed at
         * construction.
         */
        fun hasChanged(): Boolean = location != initChange.location
                || dangerLevel != initChange.dangerLevel
                || context != initChange.context
                || labels != initChange.labels

        /**
         * The raw name is returned rather than presentationName.
         */
        override fun toString() = name
    }

}
