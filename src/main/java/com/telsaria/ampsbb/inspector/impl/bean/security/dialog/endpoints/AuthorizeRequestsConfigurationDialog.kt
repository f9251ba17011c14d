/*
 * Shows a dialog for editing authorize-request rules as a master/details list, where each row
 * holds one rule's request matching and its permission scope. The rows come from the expressions
 * of a passed-in model, or, when there is none, one default row that requires authentication for
 * every request. After the dialog closes, callers read the edited rules from the `model` property,
 * which is built again from the master/details state each time it is read.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.dialog.endpoints

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsMasterDetails
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.facet.security.dialog.requests.Matcher
import com.telsaria.ampsbb.facet.security.dialog.requests.PathsMatchingBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.facet.security.dialog.requests.ValuesProviderImpl
import com.telsaria.ampsbb.util.MigUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.Dimension
import javax.swing.JComponent
import net.miginfocom.layout.LC

class AuthorizeRequestsConfigurationDialog(project: Project, initModel: AuthorizeRequestsModel? = null) :
        HDialogWrapper(project) {
    private val masterDetails: AuthorizeRequestsMasterDetails =
            createMasterDetails(project, initModel)

    /**
     * Property initializers run before this block, so `masterDetails` already exists when `init()`
     * asks `createCenterPanel` to build the panel.
     */
    init {
        init()
        title = "Authorize Requests"
    }

    private fun createMasterDetails(project: Project, initModel: AuthorizeRequestsModel? = null): AuthorizeRequestsMasterDetails {
        val md = AuthorizeRequestsMasterDetails(project, ValuesProviderImpl(project))

        if (initModel != null) {
            // Adds one row per expression, in the model's order, and each lambda fills that row's
            // view model.
            initModel.expressions.forEach { modelItem ->
                md.addConfigurable { viewModel ->
                    modelItem.pathsMatchingBuilder.let {
                        if (it is PathsMatchingBuilder.WithPatterns) {
                            it.requestMethod.let { method -> viewModel.requestMethodProp.set(method) }
                            viewModel.pathsProp.set(it.patterns.joinToString(", "))
                            viewModel.negatePathExpressionProp.set(it.negate)
                        }

                        if (it is PathsMatchingBuilder.DispatcherTypes) {
                            it.requestMethod.let { method -> viewModel.requestMethodProp.set(method) }
                            // Each dispatcher type is shown by its enum name and joined with ", ".
                            viewModel.dispatcherTypesProp.set(it.dispatcherTypes.joinToString(", ") { dispatcherType -> dispatcherType.name })
                            viewModel.negatePathExpressionProp.set(it.negate)
                        }

                        // This runs for every builder kind, not just the two above.
                        it.matcher.let { matcher -> viewModel.matcherProp.set(matcher) }
                    }

                    modelItem.permissionsBuilder.let { permissionsBuilder ->
                        permissionsBuilder.permissionScope.let { permissionScope ->
                            viewModel.permissionScopeProp.set(permissionScope)
                            // Only these three scopes carry parameters, which go into their own
                            // text field. Any other scope keeps just the scope value that was set
                            // above.
                            when (permissionsBuilder.permissionScope) {
                                PermissionScope.Roles -> viewModel.rolesProp.set(permissionsBuilder.params.joinToString(", "))
                                PermissionScope.Authorities -> viewModel.authoritiesProp.set(permissionsBuilder.params.joinToString(", "))
                                PermissionScope.IpAddresses -> viewModel.ipsProp.set(permissionsBuilder.params.joinToString(", "))
                                else -> {}
                            }
                        }
                    }

                    // Links the row to the source element of the expression it came from.
                    viewModel.psiElement = modelItem.psiElement
                }
            }
        } else {
            // With no starting model, a single row matches all requests and requires the user to
            // be authenticated.
            md.addConfigurable {
                it.matcherProp.set(Matcher.All)
                it.permissionScopeProp.set(PermissionScope.Authenticated)
            }
        }
        return md
    }

    override fun getStyle(): DialogWrapper.DialogStyle = DialogWrapper.DialogStyle.COMPACT

    override fun createCenterPanel(): JComponent =
            StudioMigPanel(LC().insets("0px").wrapAfter(2)).apply {
                add(masterDetails.createComponent(), MigUtil.TwoColumnsGrid.fillRestUiConstraints)
                preferredSize = Dimension(600, 400)
            }

    val model: AuthorizeRequestsModel
        get() = masterDetails.authModel
}
