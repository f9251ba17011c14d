/*
 * Serves as the base for security wizard steps: it edits the wizard's shared list of security
 * models, opens provider dialogs whose accepted result goes to a subclass callback, and ties row
 * enabled and visible state to conditions. Subclasses register rows through enabledAt and
 * visibleAt, and the init block re-runs those conditions after each propagation in graph. The
 * model list is never edited in place. Adding and removing both copy it, change the copy and
 * assign it back to wizard.model.securityModels.
 */
package com.telsaria.ampsbb.facet.security.wizard

import com.telsaria.ampsbb.facet.security.action.SecurityConfigurationDialog
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.CustomRoleMapperModel
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.security.form.FormLoginModel
import com.telsaria.ampsbb.security.jwt.JwtModel
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.telsaria.ampsbb.security.rememberme.RememberMeModel
import com.telsaria.ampsbb.security.session.SessionManagementModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.security.userstorage.UserStorageModel
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.intellij.ide.wizard.StepAdapter
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import javax.swing.JButton
import javax.swing.JComponent

abstract class SecurityWizardStep(val wizard: SecurityConfigurationWizard) : StepAdapter(), Disposable {
    protected val securityConfigurationExtension = SecurityConfigurationExtension.EP_NAME.getExtensions(wizard.project).firstOrNull()

    /**
     * Passed both into the context built for provider dialogs and into customizeModel, so an
     * override changes both.
     */
    open val classInfo: ClassInfo?
        get() = wizard.model.configurationContext.classInfo

    companion object {
        /**
         * Sent as the second argument to comment() in withComment.
         */
        const val MAX_COMMENT_LENGTH = 105
    }

    open val helpID: String
        get() = SpringHelpConstants.SpringDoc.security

    abstract val caption: String

    /**
     * Returns no problems by default, so a step that does not override it always passes.
     */
    open fun validateAll(): List<ValidationInfo> {
        return emptyList()
    }

    /**
     * Entries are only ever added, never removed, so each registered row is refreshed on every
     * later propagation.
     */
    private val enableListeners = mutableListOf<Pair<Row, () -> Boolean>>()
    private val visibleListeners = mutableListOf<Pair<Row, () -> Boolean>>()

    protected val graph = PropertyGraph()

    init {
        // Re-evaluate the registered enabled/visible conditions after every property change
        graph.afterPropagation {
            enableListeners.forEach { it.first.enabled(it.second()) }
            visibleListeners.forEach { it.first.visible(it.second()) }
        }
    }

    override fun dispose() {
    }

    val project: Project = wizard.project
    val module: Module = wizard.module

    /**
     * When this is null, addSecurityModel stores the model exactly as given.
     */
    private val securityExtension = SecurityConfigurationExtension.getInstanceOrNull(project)

    /**
     * Because M is reified, its class can be passed to buildSecurityContext, which preloads any
     * stored model of exactly that class. The handler runs only when the dialog is closed with OK.
     * The cast to M is checked at runtime, so a configurable holding another model type throws
     * there.
     */
    protected inline fun <reified M: SecurityModel, T : SecurityConfigurationProvider<M>> openConfigurable(providerClass: Class<T>, resultHandler: (M) -> Unit) {
        val configurationProvider = SecurityConfigurationProvider.provider(project, providerClass)
        val securityConfigurationContext = buildSecurityContext(configurationProvider, M::class.java)

        val providerConfigurable = configurationProvider.configurable(securityConfigurationContext)
        val dialog = SecurityConfigurationDialog(project, providerConfigurable, securityConfigurationContext, false)

        if (dialog.showAndGet()) {
            val model = dialog.configurable.model as M
            resultHandler(model)
        }
    }

    protected fun <M: SecurityModel, T : SecurityConfigurationProvider<M>> buildSecurityContext(configurationProvider: T, modelClass: Class<M>): SecurityConfigurationContext {
        // The lookup matches the exact class only, not subclasses, and gives null when no such
        // model is stored yet.
        return SecurityConfigurationContext(project, wizard.module, configurationProvider, ConfigurationPresentation.Scope.NEW_CONFIGURATION, classInfo = classInfo, model = wizard.model.securityModels.firstOrNull { it.javaClass == modelClass })
    }

    /**
     * For example, with [A1, B], adding A2 with replace true gives [B, A2], and the replacement
     * moves to the end. With replace false, [A1, B] is kept and A2 is dropped, though
     * customizeModel has still been called.
     */
    protected fun addSecurityModel(model: SecurityModel, replace: Boolean = true) {
        val newModels = wizard.model.securityModels.toMutableList()

        val modelWithSameClass = newModels.firstOrNull { it.javaClass == model.javaClass }
        var resultModel = model
        securityExtension?.let {
            resultModel = it.customizeModel(wizard.module, classInfo, model) ?: model
        }

        if (modelWithSameClass != null) {
            if (replace) {
                newModels.remove(modelWithSameClass)
                newModels.add(resultModel)
            }
        } else {
            newModels.add(resultModel)
        }

        wizard.model.securityModels = newModels
    }

    protected open fun <T : SecurityModel> removeSecurityModel(modelClass: Class<T>) {
        val newModels = wizard.model.securityModels.toMutableList()
        // Unlike the exact-class match in addSecurityModel, this also removes instances of
        // subclasses of modelClass.
        newModels.removeIf { modelClass.isAssignableFrom(it.javaClass) }
        wizard.model.securityModels = newModels
    }

    /**
     * Applies the condition once right away, so the row starts in the right state before any
     * property change occurs.
     */
    protected fun Row.enabledAt(function: () -> Boolean) = run {
        enableListeners.add(this to function)
        enabled(function.invoke())

        this
    }

    protected fun Row.visibleAt(function: () -> Boolean) = run {
        visibleListeners.add(this to function)
        visible(function.invoke())

        this
    }

    protected fun <T : JComponent> Cell<T>.withComment(comment: String?) = run {
        comment(comment, MAX_COMMENT_LENGTH)
        this
    }

    /**
     * Removes these eight model kinds and their subclasses, leaving any other models in the list.
     */
    open fun cleanupModel() {
        removeSecurityModel(JwtModel::class.java)
        removeSecurityModel(UserStorageModel::class.java)
        removeSecurityModel(RememberMeModel::class.java)
        removeSecurityModel(SessionManagementModel::class.java)
        removeSecurityModel(FormLoginModel::class.java)
        removeSecurityModel(CustomRoleMapperModel::class.java)
        removeSecurityModel(LdapAuthenticationModel::class.java)
        removeSecurityModel(OauthAuthorizationServerModel::class.java)
    }

    /**
     * Read once when the step is constructed.
     */
    protected val nextBtn: JButton = wizard.nextBtn
}
