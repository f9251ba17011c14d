/*
 * Supplies the Authorize Requests entry of the HTTP Security dialog: its presentation, a reader
 * that loads the model, a configurable UI built from a context, and a configurer that writes the
 * result for a module. The companion's buildDiffModel compares the model read from source with the
 * edited one. It matches expressions by PSI element and sorts them into created, updated and
 * removed lists.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.AuthorizeRequestsConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.configurables.AuthorizeRequestsConfigurable
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthModelExpression
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeDiffModel
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.facet.security.readers.AuthorizeRequestsReader
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project

class AuthorizeRequestsProvider(
        project: Project
) : SecurityConfigurationProvider<AuthorizeRequestsModel> {

    /**
     * Built on the first modelReader call, so constructing the provider builds no reader; that
     * instance is reused afterwards.
     */
    private val reader: AuthorizeRequestsReader by lazy { AuthorizeRequestsReader(project) }

    /**
     * This is a getter, so each access builds a fresh Default presentation; configurable passes it
     * to the UI.
     */
    override val servicePresentation: ConfigurationPresentation get() = ConfigurationPresentation.Default(
            name = "Authorize Requests",
            icon = SpringIcons.Security.authorizeRequests,
            category = "HTTP Security",
            helpId = SpringHelpConstants.SpringDoc.authorizeRequests
    )

    override fun modelReader(): ModelReader<AuthorizeRequestsModel> = reader

    override fun configurable(context: SecurityConfigurationContext): AuthorizeRequestsConfigurable {
        return AuthorizeRequestsConfigurable(context, servicePresentation)
    }

    override fun configurer(model: SpringSecurityConfigurationModel,
                            hModule: HModule,
                            parent: SecurityConfigurer?
    ): SecurityConfigurationConfigurer {

        return AuthorizeRequestsConfigurer(
                model, hModule, parent
        )
    }

    companion object {

        /**
         * With a null originalModel, the removed and updated lists are empty and only element-less
         * expressions come back as created.
         */
        fun buildDiffModel(
                originalModel: AuthorizeRequestsModel?, updatedModel: AuthorizeRequestsModel
        ): AuthorizeDiffModel {
            // An original is removed when no updated expression carries its PSI element. An
            // original whose element is null never matches, so it always lands here.
            val removedPatterns = originalModel?.expressions?.filterNot { original ->
                updatedModel.expressions.any { updated ->
                    updated.psiElement != null && updated.psiElement == original.psiElement
                }
            } ?: emptyList()
            // An expression counts as updated only if an original shares its non-null element and
            // compares unequal to it. An unchanged expression appears in none of the three lists.
            val updatedExpressions = originalModel?.expressions?.let { originals ->
                updatedModel.expressions.filter { updated ->
                    updated.psiElement != null && originals.any { original ->
                        updated.psiElement == original.psiElement &&
                                updated != original
                    }
                }
            } ?: emptyList()
            // Expressions with no PSI element are new; they do not yet exist in source. With
            // originals A and B and updates A' (same element as A) and C (no element), B is
            // removed, A' is updated, C is created.
            val createdExpressions = updatedModel.expressions.filter { updated ->
                updated.psiElement == null
            }
            // The argument order is created, then updated, then removed.
            return AuthorizeDiffModel(createdExpressions, updatedExpressions, removedPatterns)
        }

    }

    override fun modelClass(): Class<AuthorizeRequestsModel> = AuthorizeRequestsModel::class.java
}
