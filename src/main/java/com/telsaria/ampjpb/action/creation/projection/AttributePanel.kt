/*
 * Builds the property form for one node of the attributes checkbox tree. init first fills defaults
 * on the node's AttributeNodeModel: package, nullability, a free class name and the class the
 * attribute maps to. Only then does it bind the form with captions from the subclass, so those
 * defaults appear in it. It then adds an optional validation table and the error label, and sets
 * which fields are visible. The dialog supplies the project, package name, postfix and generation
 * language. The form field factory is given a reference back to this panel before the form is
 * bound.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.ptable.PTableModel
import com.telsaria.ampintellij.ui.toolwindow.inspector.InspectorItemListener
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.SdPropertyTable
import com.telsaria.ampjpb.action.creation.entity.AbstractAttributePanel
import com.telsaria.ampjpb.action.creation.mapping.IncludeType
import com.telsaria.ampjpb.action.creation.mapping.asPsiMember
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.propertyform.SimplePropertyForm
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.JpaPropertyEditors
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.JpaPropertyRenderers
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.NumberValidator
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampjpb.util.isNullable
import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile
import com.intellij.ui.CheckedTreeNode
import com.intellij.util.Processor

abstract class AttributePanel(
    var dialog: AttributesTreeDialog,
    private val formFieldFactory: AbstractAttributeFieldFactory
) : AbstractAttributePanel<AttributeNodeModel>() {

    val project = dialog.owningProject
    val tree = dialog.attributesTree
    val javaPsiFacade = JavaPsiFacade.getInstance(dialog.owningProject)
    override val propertyForm: SimplePropertyForm<AttributeNodeModel> = SimplePropertyForm(formFieldFactory)

    /**
     * Does nothing unless the node's parent is an enabled CheckedTreeNode and its user object is
     * an AttributeNodeModel.
     */
    protected open fun init(selectedNode: CheckedTreeNode) {
        val parentNode = selectedNode.parent as? CheckedTreeNode
        if (parentNode == null || !parentNode.isEnabled) {
            return
        }
        val item = selectedNode.userObject as? AttributeNodeModel ?: return
        formFieldFactory.attributePanel = this
        initItemProperties(item)

        propertyForm.setBeanDataSourceAndCaptions(item, getPropertyIdToCaptionMap())
        add(propertyForm)

        initBeanValidationPanel(item)
        add(errorLabel)

        updateFormFields(item)
        // The subscription is tied to dialog.disposable, so it ends with the dialog; each value
        // set through the inspector calls invalidateValue on that inspector item, not on the
        // panel's item.
        project.messageBus
            .connect(dialog.disposable)
            .subscribe(InspectorItemListener.TOPIC, object : InspectorItemListener {
                override fun onSetValue(item: InspectorModelItem<*, *>) {
                    item.invalidateValue()
                }
            })
    }

    protected open fun initBeanValidationPanel(item: AttributeNodeModel) {
        // The table is added only outside PROJECTION includes and only when the item has
        // constraints, each becoming a child of one "validation" group.
        if (formFieldFactory.includeType != IncludeType.PROJECTION && item.constraints.isNotEmpty()) {
            val validationGroup = PTableGroupImpl(EntityResourceBundle.message("validation"))
            item.constraints.forEach { validationGroup.addChild(it) }
            val propertiesTable: SdPropertyTable = createValidationPropertiesTable(validationGroup)
            add(propertiesTable)
        }
    }

    protected open fun createValidationPropertiesTable(validationGroup: PTableGroupImpl): SdPropertyTable {
        val propertiesTable = SdPropertyTable(PTableModel())
        propertiesTable.model.setItems(listOf(validationGroup))
        propertiesTable.background = dialog.contentPanel.background
        propertiesTable.rendererProvider = JpaPropertyRenderers.getInstance(true, project)
        propertiesTable.editorProvider = JpaPropertyEditors.getInstance(project)
        // Walks the whole item tree so nested integer and long items also get a NumberValidator
        // that parses their input as Int or Long.
        traverse(propertiesTable.model.items) {
            if (it is InspectorModelItem<*, *>) {
                if (it is NumberTableItem.IntegerTableItem) {
                    it.addValidator(NumberValidator { v -> v.toInt() })
                } else if (it is NumberTableItem.LongTableItem) {
                    it.addValidator(NumberValidator { v -> v.toLong() })
                }
            }
            true
        }
        return propertiesTable
    }

    /**
     * Applies the processor to every item and, recursively, to its children.
     */
    private fun traverse(items: List<PTableItem<*>>, processor: Processor<PTableItem<*>>) {
        // Depth-first, parent before children; the processor's boolean result is ignored, so
        // returning false does not stop the walk.
        items.forEach { item ->
            processor.process(item)
            traverse(item.children, processor)
        }
    }


    /**
     * Each field is filled only while it is still null, so values already set on the item are
     * kept.
     */
    private fun initItemProperties(item: AttributeNodeModel) {
        val dtoType = item.type
        if (item.classPackage == null) {
            item.classPackage = dialog.packageName
            // Blank dialog package falls back to the entity's package; this fallback runs only
            // when classPackage was null on entry.
            if (item.classPackage.isNullOrBlank()) {
                item.classPackage = (dtoType as? Entity)?.packageName
            }
        }
        if (item.nullable == null) {
            // Defaults to true when the attribute cannot be resolved to a PSI member.
            item.nullable = item.entityAttribute.let {
                it.asPsiMember(project)?.let { member -> member.isNullable() } ?: true
            }
        }

        val searchScope = item.getSearchScope(project)
        (dtoType as? Entity)?.run {
            className?.let { attrTypeClassName ->
                if (item.className == null) {
                    // The entity class name plus the dialog postfix, e.g. "Owner" with postfix
                    // "Dto" gives "OwnerDto".
                    val foundClassName = "$attrTypeClassName${dialog.getPostfix()}".let { initialClassName ->
                        item.className = initialClassName
                        initialClassName
                    }
                    // With no package this returns from the whole method, which also skips the
                    // existing-class lookup below.
                    val classPackageFqn = item.classPackage ?: return
                    javaPsiFacade.findPackage(classPackageFqn)?.let { rootPackage ->
                        var finalClassName = foundClassName
                        var idxClassName = 1
                        var foundClasses = rootPackage.findClassByShortName(finalClassName, searchScope)
                        // append an increasing index until the class name is free in the package
                        while (foundClasses.isNotEmpty()) {
                            // E.g. if OwnerDto exists in the package and scope, OwnerDto1 is
                            // tried, then OwnerDto2, until no class with that short name is found.
                            finalClassName = "$foundClassName${idxClassName++}"
                            foundClasses = rootPackage.findClassByShortName(finalClassName, searchScope)
                        }
                        if (finalClassName != foundClassName) {
                            item.className = finalClassName
                        }
                    }
                }

                // The class is looked up as a file named after the converted name with each known
                // source extension in turn; the first file found wins.
                if (item.existingClassFqn == null) {
                    dialog.convertToSpecificClassName(attrTypeClassName).let { classQualifiedName ->
                        val foundClass =
                            SearchHelper.getInstance(dialog.owningProject)
                                .run {
                                    var foundFile: PsiFile? = null
                                    for (ext in SourceLanguage.allExtensions()) {
                                        foundFile = findFile("$classQualifiedName.$ext", PsiFile::class.java, searchScope)
                                        if (foundFile != null) {
                                            break
                                        }
                                    }
                                    foundFile
                                }

                        if (foundClass is PsiClassOwner) {
                            // Uses the first class declared in the found file, or an empty string
                            // if it declares none or that class has no qualified name.
                            item.existingClassFqn = foundClass.classes.firstOrNull()?.qualifiedName ?: ""
                            return@let
                        }
                        // Reached when no file was found or the file holds no classes; the
                        // entity's own fqn is used instead.
                        item.existingClassFqn = dtoType.fqn
                    }
                }
            }
        }
    }

    protected abstract fun getPropertyIdToCaptionMap(): Map<String, String>

    /**
     * Visibility depends on the attribute's entity type, not item.type. For entity attributes:
     * EXIST_CLASS shows existingClassFqn and mapperInfo. NEW_CLASS shows className, classPackage,
     * mapperInfo and parent. NEW_NESTED_CLASS shows className, mapperInfo and parent. mapperInfo
     * also needs the field to be enabled.
     */
    open fun updateFormFields(item: AttributeNodeModel) {
        val dtoType = item.entityAttribute.type
        val isEntityType = dtoType is Entity
        propertyForm.setVisibleField("subClassType", isEntityType)
        item.subClassType.run {
            propertyForm.setVisibleField(
                "existingClassFqn", isEntityType
                        && this == SubDtoType.EXIST_CLASS
            )
            propertyForm.setVisibleField("className",
                isEntityType
                        && (this == SubDtoType.NEW_NESTED_CLASS
                        || this == SubDtoType.NEW_CLASS))

            propertyForm.setVisibleField("classPackage",
                isEntityType
                        && this == SubDtoType.NEW_CLASS)

            propertyForm.setVisibleField("mapperInfo",
                isEntityType
                        && propertyForm.isEnabledField("mapperInfo")
                        && (this == SubDtoType.NEW_CLASS
                        || this == SubDtoType.EXIST_CLASS
                        || this == SubDtoType.NEW_NESTED_CLASS))

            propertyForm.setVisibleField("parent",
                isEntityType
                        && (this == SubDtoType.NEW_NESTED_CLASS
                        || this == SubDtoType.NEW_CLASS))
        }
        // Nullability is editable only when generating Kotlin.
        propertyForm.setVisibleField("nullable", dialog.generationLanguage == SourceLanguage.KOTLIN)
    }

}
