/*
 * Builds the collapsed "Authorize Requests" group of an HTTP security inspector table and handles
 * its "configure" action. The group is left empty when there is no module or no cached endpoints
 * model for the configuration class. Otherwise it gets an "Endpoints" subgroup and three method
 * items. The action opens a dialog, then inside a write command rewrites the configured method and
 * inserts the generated code. After that it saves the file and refreshes the project view.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampsbb.facet.security.configurer.AuthorizeRequestsCodeBuilder
import com.telsaria.ampsbb.facet.security.dialog.providers.AuthorizeRequestsProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.endpoints.AuthorizeRequestsConfigurationDialog
import com.telsaria.ampsbb.inspector.impl.bean.security.item.BeanSelectSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.BooleanSecurityMethodItem
import com.telsaria.ampsbb.service.security.cachedModel
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.toUElement

class AuthorizeRequestsInspectorItemsProvider(
    val model: HttpSecurityInspectorModel,
    val groupName: String = "Authorize Requests",
    val methodPath: String = "authorizeRequests",
) {
    /**
     * Both overloads compile to endpointsGroup(PTableItemsContainer) on the JVM, so this one is
     * renamed to avoid a signature clash.
     */
    @JvmName("endpointsGroupIn")
    fun endpointsGroup(container: PTableItemsContainer) = container.endpointsGroup()

    fun PTableItemsContainer.endpointsGroup() {
        with(model) {
            securityGroup(
                name = groupName,
                methodPath = methodPath,
                expandingPolicy = GroupExpandingPolicy.COLLAPSED
            ) {
                // Returning here only ends the group's content lambda, so the group header still
                // appears, just without children.
                if (module == null) {
                    return@securityGroup
                }
                // A null cached model also empties the group, so none of the items below are
                // added.
                val endpointsModel = SecurityConfigurationProvider.provider(project, AuthorizeRequestsProvider::class.java).cachedModel(
                    module,
                    model.configurationPsiClass
                ) ?: return@securityGroup
                group("Endpoints") {
                    withCreateAction("configure") {
                        configureEndpoints(endpointsModel)
                    }
                }

                // The paths become, for example, "authorizeRequests.expressionHandler" through the
                // extension at the end of the file.
                securityItem(BeanSelectSecurityMethodItem(this@with, "Expression handler", "expressionHandler".authorizeRequests()))
                securityItem(BeanSelectSecurityMethodItem(this@with, "Access decision manager", "accessDecisionManager".authorizeRequests()))
                securityItem(BooleanSecurityMethodItem(this@with, "Filter once per request", "filterSecurityInterceptorOncePerRequest".authorizeRequests()))
            }
        }
    }


    /**
     * Does nothing unless the dialog is confirmed and the reader finds the method at methodPath.
     */
    private fun configureEndpoints(endpointsModel: AuthorizeRequestsModel) {
        val project = model.project
        val dialog = AuthorizeRequestsConfigurationDialog(project, endpointsModel)
        if (dialog.showAndGet()) {
            // An empty array is passed as the argument types; a null result skips every step
            // below.
            model.securityReader(methodPath) {
                uMethod(emptyArray())
            }?.let { method ->
                WriteCommandAction.runWriteCommandAction(project, "Enable ${method.name} configuration", null, {
                    // The code is built from the dialog's edited model, and a flag for whether the
                    // project uses Spring Boot 3 is passed along.
                    val newConfig = AuthorizeRequestsCodeBuilder().build(
                        dialog.model, SpringUtil.isBoot3(project)
                    )
                    model.securityWriter(methodPath) {
                        // If write returns null, nothing is inserted and there is no navigation.
                        val newElement: PsiElement? = write(emptyArray())
                        newElement?.let {
                            val toUElement = newElement.toUElement(UExpression::class.java)
                            // The written element is either a call or a qualified chain such as
                            // a.b(); for a chain its selector call receives the new expression.
                            if (toUElement is UCallExpression) {
                                model.createExpression(toUElement, newConfig, methodPath, groupName)
                            } else if (toUElement is UQualifiedReferenceExpression) {
                                (toUElement.selector as? UCallExpression)?.let { expression ->
                                    model.createExpression(expression, newConfig, methodPath, groupName)
                                }
                            }
                            // Navigation happens for any non-null element, even when neither
                            // branch inserted code.
                            model.navigate(newElement)
                        }
                    }
                })
                // This runs after the write command. A file without a virtual file returns early,
                // so the project view is not refreshed.
                val file = method.containingFile.virtualFile ?: return
                val fileDoc = FileDocumentManager.getInstance()
                val document = fileDoc.getDocument(file)
                if (document != null) {
                    fileDoc.saveDocument(document)
                }
                SbbProjectViewPane.updateTree(project)
            }
        }
    }
}

/**
 * For example, "expressionHandler" becomes "authorizeRequests.expressionHandler".
 */
internal fun String.authorizeRequests(): String = "authorizeRequests.$this"
