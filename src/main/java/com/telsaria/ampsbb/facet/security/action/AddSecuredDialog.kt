/*
 * Lets the user restrict a secured element by either roles or authorities, edits that list, and
 * turns it into an EndpointAuthority. Both text fields start filled from the element's existing
 * SECURED authorities through lazy properties bound to the fields, so edits flow back into those
 * properties. A radio panel picks the scope, and visibilityGroups shows only the panel registered
 * for that scope. Completion suggestions come from RoleService for the element's module, and
 * authorities() reads the field for the selected scope.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.service.RoleService
import com.telsaria.ampsbb.service.authorityToRole
import com.telsaria.ampsbb.service.security.AuthoritySource
import com.telsaria.ampsbb.service.security.EndpointAuthority
import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.telsaria.ampsbb.service.toRoleAuthority
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.util.MigUtil.TwoColumnsGrid
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.UiUtils
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import net.miginfocom.layout.LC
import java.awt.Dimension
import java.awt.event.ItemEvent
import javax.swing.JComponent

class AddSecuredDialog(
    project: Project,
    val securedElementInfo: SecuredElementInfo
) : HDialogWrapper(project) {

    /**
     * When there is no PSI element or no module is found, this is null and both suggestion lists
     * below fall back to empty.
     */
    private val module: Module? = securedElementInfo.psiElement?.module()
    private val roleService: RoleService = project.service()

    private val propertyGraph = PropertyGraph()
    /**
     * Pre-fills the roles field from SECURED entries with Roles scope only, passing each value
     * through authorityToRole and joining with ", "; entries with other scopes are dropped here.
     */
    private val roles = propertyGraph.lazyProperty {
        securedElementInfo.authorities
            .filter { it.source == AuthoritySource.SECURED }
            .filter { it.permissionScope == PermissionScope.Roles }
            .flatMap { it.value }
            .joinToString(", ") { it.authorityToRole() }
    }
    /**
     * Pre-fills the authorities field from every SECURED entry: Roles-scoped values are converted
     * with toRoleAuthority and other values are kept as they are, so this field can hold the role
     * entries too, in authority form.
     */
    private val authorities = propertyGraph.lazyProperty {
        securedElementInfo.authorities
            .filter { it.source == AuthoritySource.SECURED }
            .flatMap {
                if (it.permissionScope == PermissionScope.Roles) it.value.map { it.toRoleAuthority() }
                else it.value
            }
            .joinToString(", ")
    }

    private fun getRoles(): List<String> = this.module?.let { roleService.collectRoles(it) } ?: listOf()
    private fun getAuthorities(): List<String> = this.module?.let { roleService.collectAuthorities(it) } ?: listOf()

    /**
     * Text is parsed with splitValues and rendered with joinValues, so the field's text and its
     * value list round-trip through the same comma delimiter; suggestions are computed through the
     * lambda each time it is invoked.
     */
    private fun createItemsField(popupTitle: String, computeValues: () -> List<String>): ItemsTextField {
        return ItemsTextField.create(
            textToValue = { splitValues(it) },
            valueToText = { joinValues(it) },
            popupTitle = popupTitle,
            project = project,
            computeValues = { computeValues() }
        )
    }

    // Scopes not supported on Spring Boot 3 are left out
    private val visibilityGroups = PermissionScope.values()
        .filterNot { SpringUtil.isBoot3(project) && !it.boot3 }
        .associateWith { mutableListOf<JComponent>() }

    /**
     * Registers the component in its scope's group so updateVisibilityGroups can toggle it; the
     * scope must survive the Boot 3 filter above, otherwise getValue throws
     * NoSuchElementException.
     */
    private fun <T : JComponent> T.visibleAt(permissionScope: PermissionScope): T {
        visibilityGroups.getValue(permissionScope).add(this)
        return this
    }

    private val rolesField = createItemsField(SpringSecurityBundle.message("security.add-secure-dialog.roles"), ::getRoles).apply {
        emptyText.text = "<${SpringSecurityBundle.message("security.add-secure-dialog.example")}: ADMIN, USER, ANONYMOUS>"
    }
    private val authoritiesField = createItemsField(SpringSecurityBundle.message("security.add-secure-dialog.authorities"), ::getAuthorities).apply {
        emptyText.text = "<${SpringSecurityBundle.message("security.add-secure-dialog.example")}: ROLE_ADMIN, ROLE_USER, ROLE_ANONYMOUS>"
    }

    /**
     * bindText ties the field text to the roles property in both directions, so authorities() sees
     * the user's latest edits through roles.get().
     */
    private val rolesPanel: DialogPanel = panel {
        row(SpringSecurityBundle.title("security.add-secure-dialog.roles")) {
            cell(rolesField)
                .bindText(roles)
                .align(AlignX.FILL)
        }
    }

    private val authoritiesPanel = panel {
        row(SpringSecurityBundle.title("security.add-secure-dialog.authorities")) {
            cell(authoritiesField)
                .bindText(authorities)
                .align(AlignX.FILL)
        }
    }

    /**
     * Only Roles and Authorities are offered, so the else branch is used only for any other
     * PermissionScope value.
     */
    private val permissionScopeField = RadioButtonPanel(
        items = listOf(PermissionScope.Roles, PermissionScope.Authorities),
        renderer = {
            when (it) {
                PermissionScope.Roles -> SpringSecurityBundle.message("security.add-secure-dialog.roles")
                PermissionScope.Authorities -> SpringSecurityBundle.message("security.add-secure-dialog.authorities")
                else -> "Configure exists class instance"
            }
        }
    )

    /**
     * DialogWrapper.init() builds the UI and calls createCenterPanel, so it must run after the
     * field initializers above, which this init block follows.
     */
    init {
        init()
        title = SpringSecurityBundle.message("security.add-secure-dialog.title")
    }

    /**
     * Each component is visible only when its group's scope equals the selected radio item.
     */
    fun updateVisibilityGroups() {
        for ((dbType, components) in visibilityGroups) {
            components.forEach { it.isVisible = dbType == permissionScopeField.selectedItem }
        }
    }

    override fun createCenterPanel(): JComponent {
        // wrapAfter(2) gives two-column rows, and hideMode(3) makes hidden components take no
        // space, so switching scope collapses the unused row.
        val lc = LC().insets("0px").wrapAfter(2).hideMode(3)
        val panel = StudioMigPanel(lc).apply {
            preferredSize = Dimension(400, -1)
        }
        panel.add(permissionScopeField, TwoColumnsGrid.fillRowConstraints)
        panel.add(rolesPanel.visibleAt(PermissionScope.Roles), TwoColumnsGrid.fillRowConstraints)
        panel.add(authoritiesPanel.visibleAt(PermissionScope.Authorities), TwoColumnsGrid.fillRowConstraints)

        // Runs once before the listener is attached so the initial layout matches the current
        // selection.
        updateVisibilityGroups()
        permissionScopeField.addSelectionChangedListener(object : RadioButtonPanel.SelectionChangedListener {
            override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
                updateVisibilityGroups()
            }
        })
        return panel
    }

    /**
     * Reads whichever text field matches the selected scope and always returns an
     * Authorities-scoped result, so role names are converted to authorities here. For example
     * "ADMIN, USER" under Roles yields each entry passed through toRoleAuthority. An empty field
     * gives no entries.
     */
    fun authorities(): EndpointAuthority {
        val selectedAuthorities = when (permissionScopeField.selectedItem) {
            // Entries are trimmed and blank ones dropped, so role names reach the conversion clean.
            PermissionScope.Roles -> splitValues(roles.get()).map { it.toRoleAuthority() }
            PermissionScope.Authorities -> splitValues(authorities.get())
            else -> listOf()
        }
        return EndpointAuthority(PermissionScope.Authorities, selectedAuthorities, AuthoritySource.SECURED)
    }

    companion object {
        private const val VALUES_DELIMITER = ","
        /**
         * Splits on commas, trims, and drops blanks: " A, ,B " gives [A, B], and an empty string
         * gives an empty list.
         */
        fun splitValues(text: String): List<String> =
            text.split(VALUES_DELIMITER).mapNotNull { it.trim().takeIf { it.isNotBlank() } }

        /**
         * Drops blank entries and joins with ", ", so ["A", "", "B"] gives "A, B" and split
         * followed by join normalizes the spacing.
         */
        fun joinValues(values: List<String>): String =
            values.filter { it.isNotBlank() }.joinToString(", ")
    }
}
