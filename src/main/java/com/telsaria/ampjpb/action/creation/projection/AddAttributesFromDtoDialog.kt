/*
 * Builds a dialog for choosing attributes from one or more DTO classes to add to an existing
 * entity. setupComponents fills a checkbox tree with one child per DTO, under a shared root, and
 * swaps a detail panel on the right whenever the tree selection changes. buildModel then reads the
 * checked tree through EntityFromPojoCreationHelper. It returns an AddFromDtoModel for every model
 * whose class already exists and generates the classes that do not. createResult and doValidateAll
 * add nothing, so the result comes only from buildModel.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.entity.DtoFieldSearcherEp
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoAttributesTree
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoCreationHelper
import com.telsaria.ampjpb.action.creation.entity.PojoAttributeNodeModel
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.util.psiDelegate
import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiField
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.ToolbarDecorator
import com.intellij.util.ui.tree.TreeUtil

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultTreeModel

import net.miginfocom.layout.CC

class AddAttributesFromDtoDialog(project: Project, directory: PsiDirectory, val entity: Entity, val dtoClass: PsiClass? = null, selectedField: PsiField? = null) : PojoAttributesTreeDialog(project, directory, MainResourceBundle.message("add.attributes.from.dto.to.entity", entity.className)) {
    private var selectedField by selectedField.psiDelegate()

    companion object {
        private const val SPLITTER_KEY = "AddAttributesToDtoDialog.splitter"
        // Returned by getPackageRecentKey and getDimensionServiceKey, together with DIMENSION_KEY
        // below.
        private const val PACKAGE_RECENT_KEY = "com.telsaria.ampjpb.action.creation.projection.AddAttributesToDtoDialog"
        private const val DIMENSION_KEY = "AddAttributesFromPojoDialog.dimension"
    }

    init {
        // Being in this class's init block, init() runs only after entity, dtoClass and
        // selectedField have been assigned.
        init()
    }

    /**
     * True as soon as any registered DtoFieldSearcherEp maps this DTO field to at least one entity
     * field. The `!!` throws if the field has no containing class.
     */
    private fun isFieldPresentInEntity(field: PsiField, entityClass: PsiClass): Boolean {
        return DtoFieldSearcherEp.getAll(project).any { it.getEntityFields(field.containingClass!!, entityClass, field).isNotEmpty() }
    }

    override fun setupComponents() {
        // An explicit dtoClass limits the tree to that one DTO; otherwise every DTO that
        // EntityDtoService links to the entity's fqn is listed.
        val dtos = if (dtoClass != null) listOf(dtoClass) else EntityDtoService.getInstance(project).getDtosForEntity(entity.fqn)
        val splitter = OnePixelSplitter(false, "AddAttributesToDtoDialog.splitter", 0.5f)

        rootAttrNode = CheckedTreeNode(Pair(null, "root_node"))
        attributesTree = EntityFromPojoAttributesTree(rootAttrNode, AddAttributeFromPojoCheckboxTreeCellRenderer())
        initRightPanel()
        dtos.forEach {
            val dtoNode = CheckedTreeNode(DtoTreeModel(it))
            // A field starts checked if it is the selectedField or is already mapped into the
            // entity. A node is enabled only if it holds a PojoAttributeNodeModel whose field is
            // not yet mapped; any other node gets false. For example, a DTO field already mapped
            // to an entity field shows as checked but disabled. If entity.psiClass is null, only
            // selectedField is pre-checked and every field node stays enabled.
            initAttrNode(it, dtoNode, { field -> field == selectedField || (entity.psiClass != null && isFieldPresentInEntity(field, entity.psiClass!!)) },
                {
                    (it.userObject as? PojoAttributeNodeModel)?.run {
                        psiField?.let {
                            !(entity.psiClass != null && isFieldPresentInEntity(it, entity.psiClass!!))
                        }
                    } ?: false
                })
            rootAttrNode.add(dtoNode)
        }

        splitter.secondComponent = rightPanel
        mainPanel.add(JPanel(BorderLayout()).also {
            it.minimumSize = Dimension(300, 200)
            it.preferredSize = Dimension(800, 400)
            it.add(splitter, BorderLayout.CENTER)
        }, CC().spanX().growX())

        // Each selection change clears the right panel. The panel gets an initAttrNode callback so
        // it can fill child nodes with the same check and enable rules.
        attributesTree.addTreeSelectionListener {
            rightPanel.removeAll()
            selectedNode?.let {
                rightPanel.add(AddAttributeFromDtoAttributePanel(it, project, getPackageName(), entity.className, attributesTree) { myClass: PsiClass, treeNode: CheckedTreeNode, nodeChecked: Function1<PsiField, Boolean>, nodeEnabled: Function1<CheckedTreeNode, Boolean> ->
                    initAttrNode(myClass, treeNode, nodeChecked, nodeEnabled)
                }, BorderLayout.CENTER)
            }
            refreshRightPanel()
        }
        (attributesTree.model as DefaultTreeModel).nodeStructureChanged(rootAttrNode)
        splitter.firstComponent = getDecorator().createPanel()
        // Expands the tree three levels down, so the DTOs and their direct fields are visible when
        // the dialog opens.
        TreeUtil.expand(attributesTree, 3)

        initErrorLabel()
        mainPanel.add(errorLabel, CC().spanX().growX())
    }

    override fun getDecorator(): ToolbarDecorator {
        val decoratorFactory = object : AttributesTreeDecoratorFactoryImpl() {
            override fun getSelectBaseAttributesAction(attributesTree: CheckboxTree, rootNode: CheckedTreeNode) =
                SelectFromDtoBaseAttributesAction(attributesTree, rootNode)
        }
        return decoratorFactory.getDecorator(attributesTree, rootAttrNode)
    }

    override fun createResult(): List<EntityCreator.EntityCreateResult> {
        return listOf()
    }

    fun buildModel(): List<AddFromDtoModel> {
        val result = mutableListOf<AddFromDtoModel>()

        val helper = EntityFromPojoCreationHelper.getInstance(project)
        // The package name is always empty here, because getPackageName is overridden below.
        val entityModels = helper.getEntityModels(rootAttrNode, className, getPackageName(), null)
        val fromPojoModels = helper.getEntityFromPojoModels()
        fromPojoModels.forEach {
            val model = it.entityModel
            val attrs = it.attributes
            // Models whose fqn resolves to an existing class are wrapped as AddFromDtoModel.
            // Models that cannot be resolved are dropped.
            SearchHelper.getInstance(project).findClass(model.fqn)?.run {
                result.add(AddFromDtoModel(this).apply {
                    entityAttributes.addAll(model.attributes)
                    attributes.addAll(attrs)
                })
            }
        }

        val existingModels = fromPojoModels.map { it.entityModel }
        // Entity models that are not among the from-pojo models have no class yet, so one is
        // generated for each.
        entityModels.filter { it !in existingModels }.forEach {
            val projectConfig = JpaPluginProjectConfig.getInstance(project)
            // The project-wide flag is saved first, because embeddables temporarily override it.
            val prevSerialState = projectConfig.state.generateSerialVersionUID
            // Embeddables are always generated with a serialVersionUID
            if (it.isEmbeddable) projectConfig.state.generateSerialVersionUID = true
            try {
                // The package is turned into a path, for example "com.example.dto" into
                // "com/example/dto". If no production directory matches, this model is skipped,
                // and the finally block still restores the flag.
                val dir = SearchHelper.getInstance(project).findDirectory(it.packageName.replace(".", "/"), GlobalSearchScopesCore.projectProductionScope(project)) ?: return@forEach
                EntityCreator.getInstance(project).create(null, it, dir, generationLanguage)
            } finally {
                projectConfig.state.generateSerialVersionUID = prevSerialState
            }
        }

        return result
    }

    override fun getPackageName() = ""

    override fun convertToSpecificClassName(className: String) = className
    override fun getPostfix() = ""

    override fun doValidateAll() = listOf<ValidationInfo>()

    override fun getClassNameErrorMessage() = ""

    override fun getPreferredFocusedComponent(): JComponent? = null

    /**
     * Existing entity attribute names are added first, so the superclass check treats them as
     * taken. Disabled nodes, which are fields already in the entity, pass without any further
     * check.
     */
    override fun validateTreeNode(attrNode: CheckedTreeNode, classModelFqns: MutableSet<String>, selectedNodeNames: MutableSet<String>): Boolean {
        entity.attributes.forEach { selectedNodeNames.add(it.name) }
        if (!attrNode.isEnabled) return true
        return super.validateTreeNode(attrNode, classModelFqns, selectedNodeNames)
    }

    override fun getPackageRecentKey() = PACKAGE_RECENT_KEY

    override fun getDimensionServiceKey() = DIMENSION_KEY

    override fun getPojoFqn(): String? {
        // Gives the qualified name of the class that declares the selected field, or null when the
        // selection is not an attribute node.
        return selectedNode?.userObject?.let {
            (it as? PojoAttributeNodeModel)?.psiField?.containingClass?.qualifiedName
        }
    }
}
