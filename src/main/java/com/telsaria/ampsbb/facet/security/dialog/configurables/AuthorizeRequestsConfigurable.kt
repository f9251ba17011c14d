/*
 * Provides the authorization-rules page of a security configuration dialog, built around a
 * master-details editor of individual rules. The editor is seeded from the context's existing
 * model: each expression becomes one rule view model, filled with its matcher, patterns,
 * permission scope and parameters. When there is no model, a single rule for all requests and
 * authenticated users is added instead. A separate matcher text field is bound to a lazy property.
 * Reading `model` merges that text into the editor's model.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsConfigurable.ViewModel
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsMasterDetails
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.facet.security.dialog.requests.Matcher
import com.telsaria.ampsbb.facet.security.dialog.requests.PathsMatchingBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.facet.security.dialog.requests.SingleAuthorizeRequestModel
import com.telsaria.ampsbb.facet.security.dialog.requests.ValuesProviderImpl
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.ui.endpointUrlField
import com.telsaria.ampsbb.util.SpringUtil
import com.telsaria.ampsbb.util.bindText
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

class AuthorizeRequestsConfigurable(context: SecurityConfigurationContext, presentation: ConfigurationPresentation) :
        SimpleSecurityProviderConfigurable<AuthorizeRequestsModel>(context, presentation) {

    /**
     * Built during construction from context.model, so the rule list reflects the stored
     * configuration before any UI exists.
     */
    private val masterDetails = createMasterDetails(context.project)

    /**
     * Starts as the stored model's securityMatcher, or an empty string when the model is absent or
     * of another type.
     */
    private val securityMatcherProp = graph.lazyProperty { (context.model as? AuthorizeRequestsModel)?.securityMatcher ?: "" }
    private val helpId = presentation.helpId

    override fun validateAll(): List<ValidationInfo> {
        return masterDetails.validateAll()
    }

    /**
     * Copies the current matcher text into the object from masterDetails.authModel on every read,
     * then returns that object.
     */
    override val model: AuthorizeRequestsModel get() = masterDetails.authModel.also {
        it.securityMatcher = securityMatcherProp.get()
    }

    override fun getHelpId() = helpId

    override fun buildInitialModel() = AuthorizeRequestsModel(listOf())

    override fun createComponent(): DialogPanel {
        return panel {
            // Outside this check the matcher row is not shown, so securityMatcherProp keeps its
            // initial value.
            if (SpringUtil.isBoot3(context.project)) {
                row(SpringSecurityBundle.title("security.authorization.matcher")) {
                    endpointUrlField(context.module).bindText(securityMatcherProp)
                        .align(AlignX.FILL)
                }

            }

            group(SpringSecurityBundle.message("security.authorization.rules"), false) {
                row {
                    cell(masterDetails.createComponent())
                }
            }
        }
    }

    override fun setDisabled(value: Boolean) {
    }

    override fun isModified(): Boolean {
        if (masterDetails.isModified() || securityMatcherProp.get().isNotEmpty()) {
            return true
        }
        return false
    }


    /**
     * Drops every existing rule configurable, then adds one per initializer in the collection's
     * iteration order.
     */
    fun reinitMasterDetails(configurables: Collection<(ViewModel) -> Unit>) {
        masterDetails.cleanConfigurables()

        configurables.forEach {
            masterDetails.addConfigurable(it)
        }
    }

    private fun createMasterDetails(project: Project): AuthorizeRequestsMasterDetails {
        val initModel = this.context.model as? AuthorizeRequestsModel
        val md = AuthorizeRequestsMasterDetails(
                project = project,
                valuesProvider = ValuesProviderImpl(project),
                isSingleRules = initModel is SingleAuthorizeRequestModel
        )
        if (initModel != null) {
            initModel.expressions.forEach { modelItem ->
                md.addConfigurable {
                    modelItem.pathsMatchingBuilder.also { pathsMatchingBuilder ->
                        it.matcherProp.set(pathsMatchingBuilder.matcher)
                        // Only WithPatterns carries a request method, patterns and negation; other
                        // builders set just the matcher.
                        if (pathsMatchingBuilder is PathsMatchingBuilder.WithPatterns) {
                            it.requestMethodProp.set(pathsMatchingBuilder.requestMethod)
                            // Patterns are shown as one comma-separated string, e.g. ["/a", "/b"]
                            // becomes "/a, /b".
                            it.pathsProp.set(pathsMatchingBuilder.patterns.joinToString(", "))
                            it.negatePathExpressionProp.set(pathsMatchingBuilder.negate)
                        }
                    }

                    modelItem.permissionsBuilder.also { permissionsBuilder ->
                        it.permissionScopeProp.set(permissionsBuilder.permissionScope)
                        // Parameters go into the field for their scope; for any other scope they
                        // are not copied.
                        when (permissionsBuilder.permissionScope) {
                            PermissionScope.Roles -> it.rolesProp.set(permissionsBuilder.params.joinToString(", "))
                            PermissionScope.IpAddresses -> it.ipsProp.set(permissionsBuilder.params.joinToString(", "))
                            PermissionScope.Authorities -> it.authoritiesProp.set(permissionsBuilder.params.joinToString(", "))
                            else -> {}
                        }
                    }

                }
            }
        } else {
            // Fallback rule when no usable model exists: all requests require authentication.
            md.addConfigurable {
                it.matcherProp.set(Matcher.All)
                it.permissionScopeProp.set(PermissionScope.Authenticated)
            }
        }

        // Seeding the rules registers changes, so they are cleared here and only later user edits
        // count as modifications.
        md.resetHasChanges()

        return md
    }


}
