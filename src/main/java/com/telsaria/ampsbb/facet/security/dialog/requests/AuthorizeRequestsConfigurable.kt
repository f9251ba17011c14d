package com.telsaria.ampsbb.facet.security.dialog.requests

import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.Icon
import javax.swing.JComponent

/**
 * Editor of one authorization rule of the master-details list: which requests it matches (matcher,
 * HTTP method, paths or dispatcher types, optionally negated) and what they need (permit all,
 * roles, authorities, ...). The form edits [vm]; [getEditableObject] builds the rule from it, and
 * every change is reported to the [listener].
 */
class AuthorizeRequestsConfigurable(
    private val project: Project,
    private val listener: Listener,
    private val valuesProvider: ValuesProvider
) : NamedConfigurable<AuthModelExpression>(), ColoredTextBuilder {

    /** Told about every edit, so the list can mark itself modified and repaint the labels. */
    interface Listener {
        fun onConfigurableChange()
    }

    /** Values offered for completion: known paths, roles and authorities of the project. */
    interface ValuesProvider {
        fun getPaths(matcher: Matcher): List<String>
        fun getRoles(): List<String>
        fun getAuthorities(): List<String>
    }

    /** The state of the form; texts hold comma-separated lists. */
    class ViewModel(graph: PropertyGraph) {
        val matcherProp: GraphProperty<Matcher> = graph.property(Matcher.Request)
        val requestMethodProp: GraphProperty<RequestMethod> = graph.property(RequestMethod.All)
        val pathsProp: GraphProperty<String> = graph.property("")
        val negatePathExpressionProp: GraphProperty<Boolean> = graph.property(false)
        val permissionScopeProp: GraphProperty<PermissionScope> = graph.property(PermissionScope.Authenticated)
        val rolesProp: GraphProperty<String> = graph.property("")
        val authoritiesProp: GraphProperty<String> = graph.property("")
        val ipsProp: GraphProperty<String> = graph.property("")
        /** Dispatcher types, edited in the paths field when the matcher is [Matcher.DispatcherType]. */
        val dispatcherTypesProp: GraphProperty<String> get() = pathsProp

        /** The source element of the rule, if it was read from code. */
        var psiElement: PsiElement? = null

        /** Set on a rule the user has just added. */
        var isNew: Boolean = false

        /** Paths (dispatcher types) are needed unless all requests match; roles, authorities, IPs by scope. */
        fun pathsMessage(): String =
            if (matcherProp.get() != Matcher.All && splitValues(pathsProp.get()).isEmpty()) "Paths must not be empty" else ""

        fun paramsMessage(): String = when (permissionScopeProp.get()) {
            PermissionScope.Roles -> if (splitValues(rolesProp.get()).isEmpty()) "Roles must not be empty" else ""
            PermissionScope.Authorities -> if (splitValues(authoritiesProp.get()).isEmpty()) "Authorities must not be empty" else ""
            PermissionScope.IpAddresses -> if (splitValues(ipsProp.get()).isEmpty()) "IP addresses must not be empty" else ""
            else -> ""
        }

        fun isValid(): Boolean = pathsMessage().isEmpty() && paramsMessage().isEmpty()

        fun params(): List<String> = when (permissionScopeProp.get()) {
            PermissionScope.Roles -> splitValues(rolesProp.get())
            PermissionScope.Authorities -> splitValues(authoritiesProp.get())
            PermissionScope.IpAddresses -> splitValues(ipsProp.get())
            else -> emptyList()
        }

        fun pathsMatchingBuilder(): PathsMatchingBuilder {
            val matcher = matcherProp.get()
            val negate = negatePathExpressionProp.get()
            return when (matcher) {
                Matcher.All -> PathsMatchingBuilder.AllRequests(negate)
                Matcher.DispatcherType -> PathsMatchingBuilder.DispatcherTypes(
                    matcher, negate, requestMethodProp.get(),
                    splitValues(pathsProp.get()).mapNotNull { name ->
                        DispatcherType.values().firstOrNull { it.text.equals(name, ignoreCase = true) }
                    }
                )
                else -> PathsMatchingBuilder.WithPatterns(matcher, negate, requestMethodProp.get(), splitValues(pathsProp.get()))
            }
        }
    }

    private val graph = PropertyGraph()

    val vm = ViewModel(graph)

    private val pathsMessageProp: GraphProperty<String> = graph.property("")
    private val paramsMessageProp: GraphProperty<String> = graph.property("")

    private var modified = false

    init {
        graph.afterPropagation {
            modified = true
            pathsMessageProp.set(vm.pathsMessage())
            paramsMessageProp.set(vm.paramsMessage())
            listener.onConfigurableChange()
        }
    }

    override fun getEditableObject(): AuthModelExpression =
        AuthModelExpression(vm.pathsMatchingBuilder(), PermissionsBuilder(vm.permissionScopeProp.get(), vm.params()))

    override fun getDisplayName(): String = buildString {
        append(vm.matcherProp.get().text)
        if (vm.matcherProp.get() != Matcher.All) append(" ").append(vm.pathsProp.get())
        append(" -> ").append(vm.permissionScopeProp.get().text)
    }

    /** The label is built from the rule, so there is no name of its own to set. */
    override fun setDisplayName(name: String?) {}

    override fun getBannerSlogan(): String = displayName

    override fun getIcon(expanded: Boolean): Icon? = if (vm.isValid()) null else WARNING_ICON

    override fun createOptionsPanel(): JComponent = panel {
        row("Matcher:") {
            comboBox(Matcher.values().toList()).bindItem(vm.matcherProp).align(AlignX.FILL)
        }
        row("Request method:") {
            comboBox(RequestMethod.values().toList()).bindItem(vm.requestMethodProp).align(AlignX.FILL)
        }
        row("Paths:") {
            cell(ComboBox(valuesProvider.getPaths(vm.matcherProp.get()).toTypedArray()).apply { isEditable = true })
                .applyToComponent {
                    selectedItem = vm.pathsProp.get()
                    addActionListener { vm.pathsProp.set(selectedItem?.toString() ?: "") }
                }
                .align(AlignX.FILL)
        }
        row { validationLabel(pathsMessageProp) }
        row { checkBox("Negate").bindSelected(vm.negatePathExpressionProp) }
        row("Permission:") {
            comboBox(PermissionScope.values().toList()).bindItem(vm.permissionScopeProp).align(AlignX.FILL)
        }
        row("Roles:") {
            textField().bindText(vm.rolesProp).align(AlignX.FILL)
                .applyToComponent { toolTipText = joinValues(valuesProvider.getRoles()) }
        }
        row("Authorities:") {
            textField().bindText(vm.authoritiesProp).align(AlignX.FILL)
                .applyToComponent { toolTipText = joinValues(valuesProvider.getAuthorities()) }
        }
        row("IP addresses:") {
            textField().bindText(vm.ipsProp).align(AlignX.FILL)
        }
        row { validationLabel(paramsMessageProp) }
    }

    override fun isModified(): Boolean = modified

    override fun apply() {
        modified = false
    }

    override fun buildColoredText(container: SimpleColoredComponent) {
        if (vm.negatePathExpressionProp.get()) container.append("not ", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        container.appendBold(vm.matcherProp.get().text)
        if (vm.matcherProp.get() != Matcher.All) {
            if (vm.requestMethodProp.get() != RequestMethod.All) container.append(" " + vm.requestMethodProp.get().text)
            container.append(" " + vm.pathsProp.get())
        }
        container.append(" → ", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        container.append(vm.permissionScopeProp.get().text)
        val params = vm.params()
        if (params.isNotEmpty()) container.append(" " + joinValues(params), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        if (!vm.isValid()) container.icon = WARNING_ICON
    }

    companion object {
        val WARNING_ICON: Icon = AllIcons.General.Warning

        /** " /a, ,/b " gives ["/a", "/b"]. */
        fun splitValues(text: String): List<String> = text.split(",").map { it.trim() }.filter { it.isNotEmpty() }

        fun joinValues(values: List<String>): String = values.filter { it.isNotBlank() }.joinToString(", ")
    }
}
