/*
 * Builds a form-row combo box for picking a Terraform reference: resources of chosen types, the
 * configuration's variables, or an empty item. The Row builders wrap the combo box in a component
 * with a browse button. The Cell extensions feed it item sources and then call refresh, so the
 * button's visibility follows the combo box's action list. bindItem keeps an observable property
 * and the selection in step in both directions. The combo box holds Empty and Ref items and drops
 * duplicate Refs by identifier. Its actions create a resource or a variable, then append and
 * select it, drawn in green.
 */
package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.addVariable
import com.telsaria.ampintellij.terraform.model.calculateVariableName
import com.telsaria.ampintellij.terraform.model.findResources
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.telsaria.ampintellij.terraform.resources.showAndGetDialog
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.terraform.util.TerraformVariableReference
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.Messages
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList
import com.telsaria.ampintellij.terraform.resources.TerraformResourceKind
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

/**
 * No file name is passed here, so the create dialogs opened from this combo box receive a null
 * file name.
 */
fun Row.tfResourceComboBox(
    project: Project,
    tfConfiguration: TFConfiguration,
): Cell<TerraformResourceComboBoxWithBrowse> {
    val comboBoxWithBrowse = TerraformResourceComboBoxWithBrowse(project, tfConfiguration)
    return cell(comboBoxWithBrowse)
}

fun Row.tfResourceComboBox(
    project: Project,
    viewModel: TerraformResourceConfigurableViewModel,
): Cell<TerraformResourceComboBoxWithBrowse> {
    // The view model's file name is forwarded to every create dialog opened from this combo box.
    val comboBoxWithBrowse = TerraformResourceComboBoxWithBrowse(project, viewModel.tfConfiguration, viewModel.fileName)
    return cell(comboBoxWithBrowse)
}

fun Cell<TerraformResourceComboBoxWithBrowse>.addResourceType(
    providerId: String,
    type: String,
    idExpr: String,
    resourceKinds: List<TerraformResourceKind> = listOf(TerraformResourceKind.RESOURCE, TerraformResourceKind.DATA),
    excludeActions: Boolean = false,
    userDataProvider: UserDataHolder.() -> Unit = {}
) = applyToComponent {
    // The combo box method takes resourceKinds before idExpr, unlike this extension, so the
    // arguments are reordered here.
    comboBox.addResourceType(providerId, type, resourceKinds, idExpr, excludeActions, userDataProvider)
    refresh()
}

fun Cell<TerraformResourceComboBoxWithBrowse>.addVariables(
    typeExpr: String,
    defaultSensitive: Boolean? = null,
    nameProvider: (() -> String)? = null
) = applyToComponent {
    comboBox.addVariables(typeExpr, defaultSensitive, nameProvider)
    refresh()
}

fun Cell<TerraformResourceComboBoxWithBrowse>.addResourceType(
    resourceId: String,
    idExpr: String,
    userDataProvider: UserDataHolder.() -> Unit = {}
) = applyToComponent {
    // An unknown resource id returns without adding items or refreshing.
    val resourceSupport = TerraformResourceSupportService.getInstance().findResource(resourceId) ?: return@applyToComponent
    comboBox.addResourceType(resourceSupport, idExpr, userDataProvider)
    refresh()
}

fun Cell<TerraformResourceComboBoxWithBrowse>.addEmptyItem(emptyText: String) = applyToComponent {
    // No refresh is needed, because an empty item adds no action.
    comboBox.addEmptyItem(emptyText)
}

fun Cell<TerraformResourceComboBoxWithBrowse>.bindItem(
    property: ObservableMutableProperty<TerraformReference?>,
    initialValueFromComboBox: Boolean = false
) = applyToComponent {
    // childComponent is the same combo box the comboBox property returns.
    val comboBox = childComponent as TerraformResourceComboBox
    // The combo box's value wins only when asked to and its current selection is a Ref; otherwise
    // the property's value is pushed into the combo box.
    val initialRef = (if (initialValueFromComboBox) (comboBox.selectedItem as? TerraformResourceComboBox.Item.Ref)?.ref else null)
    if (initialValueFromComboBox && initialRef != null) {
        property.set(initialRef)
    } else {
        comboBox.setSelectedTerraformReference(property.get())
    }

    // Prevents the property and the combo box selection from updating each other in a loop
    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                comboBox.setSelectedTerraformReference(property.get())
            } finally {
                mutex.set(false)
            }
        }
    }
    // Maps each selection back to the property.
    comboBox.whenItemSelected { item ->

        if (item is TerraformResourceComboBox.Item.Empty) {
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(null)
                } finally {
                    mutex.set(false)
                }
            }
        }

        (item as? TerraformResourceComboBox.Item.Ref)?.ref?.also {
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(it)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
}

/**
 * Combo box of the references a field can take: existing resources of the added types (with the
 * given id expression), the configuration's variables, and an optional empty item. Its actions
 * (shown by the browse button) create a new resource through the resource's dialog or a new
 * variable, and select it.
 */
class TerraformResourceComboBox(
    val project: Project,
    val tfConfiguration: TFConfiguration,
    val fileName: String? = null,
    private val withBrowseActionItems: Boolean = true,
) : ComboBox<TerraformResourceComboBox.Item>(CollectionComboBoxModel()), UiDataProvider {

    /**
     * The constructor passes a CollectionComboBoxModel, so this cast holds.
     */
    private val myModel = model as CollectionComboBoxModel<Item>
    /**
     * Filled only by addCreateAction and addVariables, and only when withBrowseActionItems is
     * true.
     */
    private val myActions = mutableListOf<AnAction>()

    /**
     * The actions that add a resource or a variable; the browse button lists them.
     */
    val actions: List<AnAction> get() = myActions

    val items: List<Item> get() = myModel.items

    /**
     * Built for this component, so uiDataSnapshot supplies the project to actions run from the
     * browse popup.
     */
    val dataContext: DataContext get() = DataManager.getInstance().getDataContext(this)

    init {
        isSwingPopup = false
        renderer = object : ColoredListCellRenderer<Item>() {
            override fun customizeCellRenderer(list: JList<out Item>, value: Item?, index: Int, selected: Boolean, hasFocus: Boolean) {
                when (value) {
                    is Item.Empty -> append(value.text, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                    is Item.Ref -> {
                        val presentation = value.ref.presentation
                        // Items created through an action are drawn in green; all other items use
                        // regular text.
                        val attributes = if (value.renderAsNew) SimpleTextAttributes(0, JpbColor.GREEN) else SimpleTextAttributes.REGULAR_ATTRIBUTES
                        // Falls back to the identifier when the presentation has no text.
                        append(presentation.presentableText ?: value.ref.identifier, attributes)
                        icon = presentation.getIcon(false)
                    }
                    null -> {}
                }
            }
        }
    }

    fun addResourceType(
        providerId: String,
        type: String,
        resourceKinds: List<TerraformResourceKind>,
        idExpr: String,
        excludeActions: Boolean = false,
        userDataProvider: UserDataHolder.() -> Unit = {}
    ) {
        // The supports for every requested kind are gathered first, so the icon lookup and the
        // create actions cover all kinds.
        val supports = resourceKinds.flatMap { kind -> TerraformResourceSupportService.getInstance().findSupport(providerId, type, kind) }
        resourceKinds.forEach { kind ->
            val resources = tfConfiguration.findResources(providerId, type, kind == TerraformResourceKind.DATA)
            resources.forEach { resource ->
                val icon = supports.firstOrNull { it.matches(tfConfiguration, resource) }?.icon
                addItem(Item.Ref(TerraformResourceReference(resource, icon, idExpr)))
            }
        }
        // excludeActions lets a caller list existing resources without offering to create new
        // ones.
        if (!excludeActions && withBrowseActionItems) {
            // Only supports that have a configurable and are not coming soon get a create action.
            supports.filter { it.hasConfigurable() && !it.isComingSoon }.forEach { addCreateAction(it, idExpr, userDataProvider) }
        }
    }

    fun addResourceType(resourceSupport: TerraformResourceSupport, idExpr: String, userDataProvider: UserDataHolder.() -> Unit = {}) {
        // Every found resource gets the icon of this single support.
        tfConfiguration.findResources(resourceSupport).forEach { resource ->
            addItem(Item.Ref(TerraformResourceReference(resource, resourceSupport.icon, idExpr)))
        }
        if (withBrowseActionItems && resourceSupport.hasConfigurable() && !resourceSupport.isComingSoon) {
            addCreateAction(resourceSupport, idExpr, userDataProvider)
        }
    }

    /**
     * Lists the configuration's variables; the action adds a variable of the type expression,
     * named by the provider (made unique).
     */
    fun addVariables(typeExpr: String, defaultSensitive: Boolean? = null, nameProvider: (() -> String?)? = null) {
        // Variables are listed even when no action is added.
        tfConfiguration.variables.forEach { addItem(Item.Ref(TerraformVariableReference(it))) }
        if (!withBrowseActionItems) return
        myActions += object : AnAction("New Variable...", null, AmplicodeTerraformIcons.variable) {
            override fun actionPerformed(e: AnActionEvent) {
                // Uses the trimmed provider result, or "variable" when there is no provider or it
                // returns null or blank.
                val preferred = nameProvider?.invoke()?.trim()?.takeIf { it.isNotEmpty() } ?: "variable"
                // The suggested name comes from calculateVariableName; cancelling the dialog
                // returns null and ends the action.
                val name = Messages.showInputDialog(project, "Variable name:", "New Variable", null,
                    tfConfiguration.calculateVariableName(preferred), null) ?: return
                if (name.isBlank()) return
                // A null defaultSensitive creates a non-sensitive variable.
                val variable = tfConfiguration.addVariable(name.trim(), tfExpr(typeExpr), defaultSensitive ?: false)
                selectNew(Item.Ref(TerraformVariableReference(variable), true))
            }
        }
    }

    fun addEmptyItem(emptyText: String) {
        // At most one empty item exists, and it is placed at index 0, so it is listed first.
        if (myModel.items.none { it is Item.Empty }) {
            myModel.add(0, Item.Empty(emptyText))
        }
    }

    /**
     * Selects the item of that reference (by identifier), adding it when the combo box lacks
     * it; null selects the empty item, if there is one.
     */
    fun setSelectedTerraformReference(ref: TerraformReference?) {
        if (ref == null) {
            // With no empty item this sets the selection to null, which clears it.
            selectedItem = myModel.items.firstOrNull { it is Item.Empty }
            return
        }
        // An existing item with the same identifier is reused, keeping its icon and its
        // renderAsNew flag; an unknown reference is appended so it can still be shown.
        val item = myModel.items.filterIsInstance<Item.Ref>().firstOrNull { it.ref.identifier == ref.identifier }
            ?: Item.Ref(ref).also { myModel.add(it) }
        selectedItem = item
    }

    private fun addItem(item: Item.Ref) {
        // The first item added for an identifier wins, so a resource met again later keeps its
        // first idExpr and icon.
        if (myModel.items.filterIsInstance<Item.Ref>().none { it.ref.identifier == item.ref.identifier }) {
            myModel.add(item)
        }
    }

    private fun selectNew(item: Item.Ref) {
        // Appends without an identifier check, then selects it, which fires the selection listener
        // set up by bindItem.
        myModel.add(item)
        selectedItem = item
    }

    private fun addCreateAction(support: TerraformResourceSupport, idExpr: String, userDataProvider: UserDataHolder.() -> Unit) {
        myActions += object : AnAction("New ${support.displayName}...", null, support.icon) {
            override fun actionPerformed(e: AnActionEvent) {
                // userDataProvider runs on the dialog's user data holder; a cancelled dialog
                // yields null and the action ends.
                val viewModel = support.showAndGetDialog(project, tfConfiguration, fileName) {
                    userDataProvider()
                } ?: return
                // If no resource is created, nothing is added or selected.
                val resource = viewModel.createResource() ?: return
                selectNew(Item.Ref(TerraformResourceReference(resource, support.icon, idExpr), true))
            }
        }
    }

    override fun uiDataSnapshot(sink: DataSink) {
        // Actions in the browse popup read the project from this data.
        sink[CommonDataKeys.PROJECT] = project
    }

    /**
     * A combo box entry: either the placeholder for no value or a wrapped reference.
     */
    sealed interface Item {
        class Empty(val text: String) : Item

        class Ref(val ref: TerraformReference, val renderAsNew: Boolean = false) : Item
    }
}
