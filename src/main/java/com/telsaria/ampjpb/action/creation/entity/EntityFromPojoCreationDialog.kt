/*
 * Dialog that builds a JPA entity from an existing POJO class. Typing a class into the POJO field
 * rebuilds the attribute tree from that class and proposes a unique entity name. The id panel and
 * the parent combo decide which tree nodes are ids, which are kept as checked but disabled nodes.
 * On OK, createResult gets entity models from the project's EntityFromPojoCreationHelper, builds a
 * DTO model for an optional MapStruct mapper, creates each entity in its package directory, and
 * then adds inverse attributes. commit then puts a comment naming the new entity on top of the
 * POJO. The companion's id helpers take the root node and the tree as arguments and keep no state
 * of their own.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.intellij.ui.CheckedTreeNode
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperComboBoxWithAddButton
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.projection.AbstractAttributeFieldFactory
import com.telsaria.ampjpb.action.creation.projection.AttributesTreeDecoratorFactoryImpl
import com.telsaria.ampjpb.action.creation.projection.EntityFromPojoAttributeFieldFactory
import com.telsaria.ampjpb.action.creation.projection.PojoAttributesTreeDialog
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.ProjectionCreator
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.entity.IdPanel
import com.telsaria.ampjpb.ui.entity.ParentComboBox
import com.telsaria.ampjpb.ui.re.SimpleSelectFieldDialog
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.SearchHelper
import com.telsaria.ampjpb.util.isCollectionType
import com.telsaria.ampjpb.util.isEntityType
import com.telsaria.ampjpb.util.module
import com.intellij.execution.application.ClassEditorField
import com.intellij.ide.util.ClassFilter
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiField
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.CheckboxTree
import com.intellij.ui.EditorTextField
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.util.function.Predicate
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.MutableTreeNode
import liquibase.util.StringUtil
import net.miginfocom.layout.CC

/**
 * Lets the tree code write add(node, index) in place of insert; index 0 puts the node first, as
 * onSelectNewId does.
 */
fun CheckedTreeNode.add(newChild: CheckedTreeNode, index: Int) = insert(newChild, index)

class EntityFromPojoCreationDialog(
    project: Project,
    directory: PsiDirectory,
) : PojoAttributesTreeDialog(
    project = project,
    directory = directory,
    title = MainResourceBundle.message("jpa.entity.from.pojo")
) {

    private val parentField = ParentComboBox(project)
    private lateinit var pojoClassField: EditorTextField
    // Read only by createMapperClasses; when it is false, an existing mapper is returned without
    // new methods.
    private var createMapperMethods = true
    // The lambda reads className and packageName each time it runs, so it sees the values current
    // at that moment.
    private val mapStructComboBox = MapperComboBoxWithAddButton.create(
        project, directory
    ) {
        EntityPojoBean(EntityModel(className, packageName))
    }

    // Assigned in init after the tree exists, because its actions use rootAttrNode and
    // attributesTree.
    private val idFieldsPanel: IdPanel

    init {
        // The tree must be set before the class field and the id panel are built, since their
        // listeners use it.
        attributesTree = EntityFromPojoAttributesTree(rootAttrNode)
        attributesTree.emptyText.text = EntityResourceBundle.message("no.attributes")

        // The context module is the first of the sorted modules, or null when the project has
        // none.
        pojoClassField = ClassEditorField.createClassField(
            project,
            { ModuleManager.getInstance(project).sortedModules.firstOrNull()
            },
            { _, _ -> JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE },
            object : AbstractAttributeFieldFactory.SpecificClassBrowser(project, null) {
                override fun getFilter(): ClassFilter.ClassFilterWithScope {
                    return object : ClassFilter.ClassFilterWithScope {
                        /**
                         * Only plain concrete classes qualify: annotations, enums, interfaces,
                         * injectable beans, Spring test classes and existing entities are all
                         * excluded.
                         */
                        override fun isAccepted(aClass: PsiClass): Boolean {
                            return !aClass.isAnnotationType &&
                                    !aClass.isEnum &&
                                    !aClass.isInterface &&
                                    (!InjectionUtils.isInjectableBeanClass(aClass)) &&
                                    !InjectionUtils.isSpringTestClass(aClass) &&
                                    !EntityUtil.isEntity(aClass)
                        }

                        override fun getScope(): GlobalSearchScope {
                            return searchScope
                        }
                    }
                }
            }
        ) as EditorTextField
        // Every edit of the class text, even a partly typed name, rebuilds the tree.
        pojoClassField.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                updateAttributes()
            }
        })

        idFieldsPanel = IdPanel(
            newIdSelectAction = {
                onSelectNewId(rootAttrNode, attributesTree)
            },
            existingIdSelectAction = {
                onSelectExistingId(rootAttrNode, attributesTree)
            },
            existingIdActionLink = {
                existingIdActionLink(it, rootAttrNode, attributesTree, project, IdPanel.existingIdDefaultText)
            })

        // A parent with id attributes takes over the id. The radios and the link are disabled,
        // existing-id is selected, every node is re-enabled so none stays marked as an id, and the
        // link shows the parent's id names, for example "id, version". A parent without ids, or no
        // parent, re-enables the controls and restores the default link text.
        parentField.addItemListener {
            val parent = parentField.selectedItemTyped
            val idAttributes = parent?.idAttributes ?: emptyList()
            val withParent = idAttributes.isNotEmpty()
            idFieldsPanel.idActionLink.isEnabled = !withParent
            idFieldsPanel.existingIdRadio.isEnabled = !withParent
            idFieldsPanel.newIdRadio.isEnabled = !withParent
            idFieldsPanel.idActionLink.text = if (withParent) {
                idFieldsPanel.existingIdRadio.isSelected = true
                setIdAttributes(emptyList(), rootAttrNode, attributesTree)
                idAttributes.map { it.name }.joinToString(", ")
            } else {
                IdPanel.existingIdDefaultText
            }
        }

        // DialogWrapper.init must come last, after every component it lays out has been built.
        init()
    }

    // The call order fixes the form layout: POJO, entity name, parent, an optional mapper, id,
    // then the tree and detail splitter, and finally a hidden error label.
    override fun setupComponents() {
        super.setupComponents()
        addComponent(EntityResourceBundle.title("pojo.class"), pojoClassField, componentConstraints = CC())
        addComponent(EntityResourceBundle.title("entity.class"), classNameField)
        addComponent(EntityResourceBundle.title("parent"), parentField)

        addMapStructComboBoxIfNeed()

        addComponent(EntityResourceBundle.title("id"), idFieldsPanel, componentConstraints = CC().spanX().growX())

        // The splitter ratio is stored under SPLITTER_KEY; by default the tree takes 0.3 of the
        // width.
        val splitter = OnePixelSplitter(false, SPLITTER_KEY, 0.3f)

        splitter.firstComponent = getDecorator().createPanel()

        val wrapPanel = JPanel(BorderLayout())
        wrapPanel.minimumSize = Dimension(400, 200)
        wrapPanel.preferredSize = Dimension(850, 400)
        wrapPanel.add(splitter, BorderLayout.CENTER)
        mainPanel.add(wrapPanel, CC().spanX().growX())

        initRightPanel()
        splitter.secondComponent = rightPanel

        // This runs before the selection listener below is attached, so it does not fill the right
        // panel.
        TreeUtil.selectFirstNode(attributesTree)
        addLanguageSelectIfNeeded()

        errorLabel = JBLabel().also {
            it.foreground = UIUtil.getErrorForeground()
        }
        errorLabel.isVisible = false

        mainPanel.add(errorLabel, CC().spanX().growX())

        // Each selection change replaces the right panel with a new attribute panel for the
        // selected node, or leaves it empty when nothing is selected. The panel receives
        // initAttrNode as a callback, so it builds child nodes with the dialog's own node-building
        // logic.
        attributesTree.addTreeSelectionListener {
            rightPanel.removeAll()
            attributesTree.selectedNode?.also { treeNode: CheckedTreeNode ->
                val attributePanel = EntityFromPojoAttributePanel(treeNode, project, packageName, className, attributesTree)
                { myClass, attrNode, nodeChecked, nodeEnabled ->
                    initAttrNode(myClass, attrNode, nodeChecked, nodeEnabled)
                }
                val scrollPane = JBScrollPane(attributePanel)
                scrollPane.border = JBUI.Borders.empty()
                rightPanel.add(scrollPane, BorderLayout.CENTER)
            }
            refreshRightPanel()
        }
    }

    override fun hasExtraPaddingComponents(): Boolean {
        return true
    }

    // The mapper row appears only in MapStruct projects; createMapperClasses checks the same
    // condition.
    private fun addMapStructComboBoxIfNeed() {
        if (MapStructUtil.isMapStructProject(project)) {
            addComponent(EntityResourceBundle.title("mapStruct.mapper"), mapStructComboBox,
                MAPPER_FIELD)
        }
    }

    // Returns the created or updated mapper class. It returns null when the project is not a
    // MapStruct project, when no mapper is selected, or when no MapperCreator is found. The entity
    // FQN joins the package and the entity name, for example com.shop and Order give
    // com.shop.Order.
    private fun createMapperClasses(dtoModel: DTOModel): PsiClass? {
        val dtoFqn = pojoClassField.text
        val dtoClassName = ClassUtil.extractClassName(dtoFqn)

        val mapperInfo = mapStructComboBox.childComponent.selectedItem as? MapperInfo;

        return if (MapStructUtil.isMapStructProject(project) && mapperInfo != null) {
            val entityFqn = "$packageName.${classNameField.text}"

            val mapperModel = MapperModel(mapperInfo, dtoClassFqn = dtoFqn, entityClassFqn = entityFqn, dtoClassName = dtoClassName, entityClassName = classNameField.text)
            mapperModel.mapStructComponentModel = MapStructUtil.getMapStructComponentModel(project)
            when (mapperInfo) {
                is ExistingMapperInfo -> {
                    // An existing mapper without a PSI class yields null.
                    val mapperClass = mapperInfo.psiClass ?: return null

                    return if (createMapperMethods) {
                        MapperCreator.getInstance(mapperClass)
                            ?.updateExistsClass(mapperClass, mapperModel, dtoModel)
                    } else mapperClass
                }
                is NewMapperInfo -> {
                    // A new mapper is written in the language picked in the language panel.
                    val language = languageRadioButtonPanel.sourceLanguage().language
                    return MapperCreator.getInstance(project, language)
                        ?.create(mapperInfo, mapperModel, dtoModel)
                }
                else -> {
                    null
                }
            }
        } else {
            null
        }
    }

    // The old children are dropped before the lookup, so a name that does not resolve leaves the
    // tree empty and the entity name unchanged.
    private fun updateAttributes() {
        val selectedEntity = pojoClassField.text
        rootAttrNode.removeAllChildren()
        val myClass =
            SearchHelper.getInstance(project).findClass(selectedEntity) ?: return
        val className = myClass.name ?: return
        classNameField.text = convertToSpecificClassName(className)
        // Fields start checked unless they are collections of entities. Every node except one
        // named id starts enabled, so a checked field named id is treated as the id.
        initAttrNode(
            myClass,
            rootAttrNode,
            {  (!it.isCollectionType && it.isEntityType) ||
                    !it.isEntityType
            },
            {
                val pojoAttrNodeModel = it.userObject as? PojoAttributeNodeModel
                pojoAttrNodeModel?.name != "id"
            }
        )
        (attributesTree.model as DefaultTreeModel).nodeStructureChanged(rootAttrNode)
        // Two levels are opened after the structure-changed event above has refreshed the view.
        TreeUtil.expand(attributesTree, 2)
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return pojoClassField
    }

    // Swaps in the POJO-specific select-base-attributes action; the rest of the toolbar comes from
    // the default factory.
    override fun getDecorator(): ToolbarDecorator {
        val decoratorFactory = object : AttributesTreeDecoratorFactoryImpl() {

            override fun getSelectBaseAttributesAction(
                attributesTree: CheckboxTree,
                rootNode: CheckedTreeNode
            ): SelectBaseAttributesAction {
                return SelectPojoBaseAttributesAction(attributesTree, rootNode)
            }
        }
        return decoratorFactory.getDecorator(attributesTree, rootAttrNode)
    }

    override fun setupTopPanel() {}

    override fun getDimensionServiceKey(): String {
        return DIMENSION_KEY
    }

    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    // The helper turns the POJO name into an entity name, then generateUniqueName checks it
    // against the package typed in the target package field.
    override fun convertToSpecificClassName(className: String): String {
        val entityName =
            EntityFromPojoCreationHelper.getInstance(project).getPossibleEntityName(className)
        return generateUniqueName(targetPackageField.text.trim(), entityName)
    }

    // No suffix is added to the proposed entity name.
    override fun getPostfix(): String {
        return ""
    }

    // getEntityModels is called before the helper's parameterless getDtoModelAttributes and
    // createInverseAttributes. The mapper is created before any entity, and inverse attributes are
    // created after all of them.
    override fun createResult(): List<EntityCreator.EntityCreateResult> {
        val creationHelper = EntityFromPojoCreationHelper.getInstance(project)
        val entityModels = creationHelper.getEntityModels(
            rootAttrNode,
            classNameField.text,
            packageName,
            parentField.selectedItemTyped
        )

        val dtoModel = DTOModel(project).apply {
            className = ClassUtil.extractClassName(pojoClassField.text)
            packageName = ClassUtil.extractPackageName(pojoClassField.text)
            entityFqn = "${this@EntityFromPojoCreationDialog.packageName}.${classNameField.text}"
            attributes += creationHelper.getDtoModelAttributes()
        }
        createMapperClasses(dtoModel)

        val projectConfig = JpaPluginProjectConfig.getInstance(project).state
        // The flag is saved so the override for each entity can be undone.
        val prevSerialState = projectConfig.generateSerialVersionUID

        // Entities whose create call returns null are left out of the result.
        return entityModels.mapNotNull { entityModel ->
            try {
                // Embeddable models always get a serialVersionUID; the finally block restores the
                // saved flag after each model, even if creation throws.
                if (entityModel.isEmbeddable) {
                    projectConfig.generateSerialVersionUID = true
                }

                // Looks for the package directory under the chosen source root and creates it when
                // it is missing; for example, com.shop.model is searched as com/shop/model.
                val entityTargetDir = SearchHelper.getInstance(project)
                    .findDirectory(
                        entityModel.packageName.replace(".","/"),
                        GlobalSearchScopesCore.directoryScope(
                            sourceRootField.selectedItemTyped!!.directory!!,
                            true
                        )
                    ) ?: DirectoryUtil.findOrCreatePackageDirectory(
                        sourceRootField.selectedItemTyped!!.directory!!, entityModel.packageName
                    )

                // The entity's module is taken from the directory its file will be created in.
                entityModel.module = entityTargetDir.module()

                EntityCreator.getInstance(project).create(
                    null,
                    entityModel,
                    entityTargetDir,
                    generationLanguage
                )
            } finally {
                projectConfig.generateSerialVersionUID = prevSerialState
            }
        }.apply {
            // Runs once, after the whole list is built; its return value is dropped, and the
            // entity list is what createResult returns.
            creationHelper.createInverseAttributes()
        }
    }

    // Runs after creation and puts a comment on the POJO that names the new entity's FQN.
    override fun commit() {
        addCommentToDto(project, pojoClassField.text, packageName, classNameField.text)
    }

    override fun getPojoFqn(): String {
        return pojoClassField.text
    }

    fun setPojoFqn(fqn: String) {
        pojoClassField.text = fqn
    }

    // Only modules that HProjectUtils counts as JPA projects are offered as source roots.
    override fun checkModuleForSourceRoot(): Predicate<Module> {
        return Predicate { module -> HProjectUtils.isJpaProject(project, module) }
    }

    companion object {
        const val SPLITTER_KEY = "EntityFromPojoCreationDialog.Splitter"
        const val RECENT_KEY = "EntityFromPojoCreationDialog.RecentKey"
        const val DIMENSION_KEY = "EntityFromPojoCreationDialog.dimension"
        const val MAPPER_FIELD = "EntityFromPojoCreationDialog.mapperField"

        /**
         * Makes exactly the nodes matching idAttributes into ids. Every direct child is first
         * re-enabled. A child whose field name matches one of the fields, ignoring case, is then
         * checked and disabled. Unmatched nodes keep their checked state, so an empty collection
         * removes every id mark.
         */
        fun setIdAttributes(
            idAttributes: Collection<PsiField>,
            rootNode: CheckedTreeNode,
            attributesTree: AttributesTree
        ) {
            rootNode.children().asSequence()
                .forEach { node ->
                    if (node is CheckedTreeNode) {
                        node.isEnabled = true
                        val found = idAttributes.any { field ->
                            val name = field.name
                                val userObject =
                                    node.userObject as? PojoAttributeNodeModel
                                StringUtil.equalsIgnoreCaseAndEmpty(name, userObject?.psiField?.name)
                        }

                        if (found) {
                            node.isChecked = true
                            node.isEnabled = false
                        }
                    }
                }
            // updateUI repaints the rows, since the node flags change without any tree model
            // events.
            attributesTree.updateUI()
        }

        /**
         * Adds a generated id node at the top. Existing id nodes are re-enabled, which drops their
         * id mark. Then a checked, disabled node named id with isNewId set is inserted at index 0,
         * and the renderer shows it as Long.
         */
        fun onSelectNewId(
            rootNode: CheckedTreeNode,
            attributesTree: AttributesTree
        ) {

            EntityFromPojoAttributesTree.getSelectedIdNodes(rootNode).forEach { it.isEnabled = true }

            val model = PojoAttributeNodeModel(null).also {
                it.name = "id"
                it.isNewId = true
            }
            val node = CheckedTreeNode(model).also {
                it.isEnabled = false
                it.isChecked = true
            }
            rootNode.add(node, 0)
            attributesTree.updateUI()
        }

        /**
         * Removes only the generated id node; other id nodes stay as they are. The id nodes are
         * collected into a list first, so removing children from rootNode inside the loop does not
         * disturb the iteration.
         */
        fun onSelectExistingId(
            rootNode: CheckedTreeNode,
            attributesTree: AttributesTree
        ) {

            EntityFromPojoAttributesTree.getSelectedIdNodes(rootNode).forEach { node ->
                val model = node.userObject as? PojoAttributeNodeModel
                if (model?.isNewId == true) {
                    rootNode.remove(node as MutableTreeNode)
                }

            }

            attributesTree.updateUI()
        }

        /**
         * Opens a picker of fields that could be ids, with the fields of the current id nodes
         * preselected. On OK, the chosen fields become the only ids, and the link that fired the
         * event shows their names, for example "id, code", or the default text when none were
         * chosen. Cancel changes nothing.
         */
        fun existingIdActionLink(
            actionEvent: ActionEvent,
            rootNode: CheckedTreeNode,
            attributesTree: AttributesTree,
            project: Project,
            actionLinkDefaultText: String
        ) {

            val potentialIdAttributes = EntityFromPojoAttributeFieldFactory.getPotentialIdAttributes(rootNode)
            val selectedFields = EntityFromPojoAttributesTree.getSelectedIdNodes(rootNode).mapNotNull { node ->
                node.userObject.let { it as? PojoAttributeNodeModel }
                    ?.psiField
            }
            val selectIdDialog = SimpleSelectFieldDialog(project, potentialIdAttributes, selectedFields)

            if (selectIdDialog.showAndGet()) {
                setIdAttributes(selectIdDialog.selectedAttributes, rootNode, attributesTree)
                val selectedAttributeNames = selectIdDialog.selectedAttributes.map { it.name }
                (actionEvent.source as ActionLink).text = if (selectedAttributeNames.isNotEmpty()) {
                    selectedAttributeNames.joinToString(", ")
                } else {
                    actionLinkDefaultText
                }
            }
        }

        /**
         * Finds the POJO by FQN and, in one write command, puts a Javadoc-style comment at the top
         * of its class, built from the dtoClassComment setting and the entity FQN. It does nothing
         * if the POJO cannot be found or if no TemplateHelper exists for its language.
         */
        fun addCommentToDto(project: Project, pojoFqn: String, entityPackage: String, entityClass: String) {


            val pojoClass = SearchHelper.getInstance(project)
                .findClass(pojoFqn) ?: return

            WriteCommandAction.writeCommandAction(project, pojoClass.containingFile)
                .withGroupId("Studio entity properties editor's write action")
                .run<Throwable> {
                    val helper = TemplateHelper.getInstance(project, pojoClass.language)
                    val completeClassCommentText: String = ProjectionCreator.completeClassCommentText(project, "$entityPackage.$entityClass",
                        JpaPluginProjectConfig.getInstance(project).state.dtoClassComment)
                    // trimIndent drops the trailing blank line and leaves the three comment lines.
                    val comment = """/**
 * $completeClassCommentText
 */
                    """.trimIndent()

                    helper?.addCommentToTop(pojoClass, comment)
                }
        }
    }
}
