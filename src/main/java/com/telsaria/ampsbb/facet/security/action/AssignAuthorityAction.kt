/*
 * Adds a structure-tree action that opens the security dialog prefilled with an authorize rule for
 * the selected role or authority. The module is chosen first, then a permission is built from the
 * node and wrapped in a request model for the dialog.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionsBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.RequestMethod
import com.telsaria.ampsbb.facet.security.dialog.requests.SingleAuthorizeRequestModel
import com.telsaria.ampsbb.service.authorityToRole
import com.telsaria.ampsbb.structure.configuration.BaseConfigureAction
import com.telsaria.ampsbb.structure.role.AuthoritySection
import com.telsaria.ampsbb.structure.role.RoleSection
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnActionEvent

class AssignAuthorityAction : BaseConfigureAction() {

    /**
     * The base action uses this check to decide which tree nodes the action applies to.
     */
    override fun isSupportedNode(node: AbstractTreeNode<*>) = node is AuthoritySection

    override fun update(e: AnActionEvent) {
        // Runs after the base update, so the icon and text set below are the final presentation
        // values.
        super.update(e)
        with(e.presentation) {
            icon = SpringIcons.Security.rolesIcon
            setText("Assign Endpoint")
        }

    }
    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // The when runs inside the module-selection callback. Nodes of any other type fall through
        // and no dialog is shown. RoleSection is tested first, so a node matching both types takes
        // the roles branch.
        CompositeProjectUtils.selectModule(e) { module ->
            when (val node = e.getData(StructureKeys.STRUCTURE_NODE)) {
                is RoleSection -> {
                    // The node value goes through authorityToRole and is registered under role
                    // scope, for all request methods with no paths set.
                    val permission = PermissionsBuilder(PermissionScope.Roles, listOf(node.value.authorityToRole()))
                    val antMatcher = modelExpression(
                            isBoot3 = SpringUtil.isBoot3(project),
                            requestMethod = RequestMethod.All,
                            paths = emptyList(),
                            permissionsBuilder = permission
                    )
                    val model = SingleAuthorizeRequestModel(antMatcher)
                    showSecurityDialog(project, module, model)
                }
                is AuthoritySection -> {
                    // Here the raw node value is kept as an authority, with the same request
                    // method and empty path list as the role branch.
                    val permission = PermissionsBuilder(PermissionScope.Authorities, listOf(node.value))
                    val antMatcher = modelExpression(
                            isBoot3 = SpringUtil.isBoot3(project),
                            requestMethod = RequestMethod.All,
                            paths = emptyList(),
                            permissionsBuilder = permission
                    )
                    val model = SingleAuthorizeRequestModel(antMatcher)
                    showSecurityDialog(project, module, model)
                }
            }
        }
    }

}
