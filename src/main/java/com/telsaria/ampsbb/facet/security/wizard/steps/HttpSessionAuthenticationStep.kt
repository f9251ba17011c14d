/*
 * Wizard step for HTTP session authentication. Five checkboxes choose which HttpSecurity features
 * to keep, and each has a customize link that opens that feature's dialog and adds its model to
 * the wizard model. A radio group picks one of four user storage types, and the matching
 * configurable panel is shown below it. The panel is built in the constructor and registers one
 * configurable per storage type in userStorageConfigurables. Validation and help follow the
 * selected type. _commit turns the ticks into added, disabled or removed models and then appends
 * the selected storage's model.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.facet.security.action.SecurityConfigurationDialog
import com.telsaria.ampsbb.facet.security.dialog.configurables.SecurityProviderConfigurableWithLibraries
import com.telsaria.ampsbb.facet.security.dialog.providers.CustomUserStorageProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.ExceptionHandlingConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.FormLoginConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.InMemoryUserStorageProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.JdbcUserStorageProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.JpaUserStorageProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.LogoutConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.RememberMeConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityProviderConfigurable
import com.telsaria.ampsbb.facet.security.dialog.providers.SessionManagementConfigurationProvider
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.security.exception.ExceptionHandlingModel
import com.telsaria.ampsbb.security.form.FormLoginModel
import com.telsaria.ampsbb.security.logout.LogoutModel
import com.telsaria.ampsbb.security.rememberme.RememberMeModel
import com.telsaria.ampsbb.security.session.SessionManagementModel
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.titledSeparator
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected

import javax.swing.JComponent

/**
 * Also an AuthorizationStep, so the general settings step treats it as an authentication step it
 * can insert or remove. Subclasses can replace generalSection or userStorage, which the panel
 * initializer calls.
 */
open class HttpSessionAuthenticationStep(wizard: SecurityConfigurationWizard) : SecurityWizardStep(wizard), AuthorizationStep {

    /**
     * Each checkbox starts ticked only when the wizard model already holds an enabled model of
     * that kind. A disabled model leaves it unticked.
     */
    val formLogin = graph.lazyProperty {
        wizard.model.securityModels
                .any { !it.disabled && it is FormLoginModel }
    }

    /**
     * As with formLogin, a disabled LogoutModel counts the same as none, so the box starts
     * unticked.
     */
    val logout = graph.lazyProperty {
        wizard.model.securityModels
                .any { !it.disabled && it is LogoutModel }
    }

    /**
     * A disabled ExceptionHandlingModel leaves this unticked. _commit never adds one, though; it
     * removes the model instead.
     */
    val exceptionHandle = graph.lazyProperty {
        wizard.model.securityModels
                .any { !it.disabled && it is ExceptionHandlingModel }
    }

    val rememberMe = graph.lazyProperty {
        wizard.model.securityModels
                .any { !it.disabled && it is RememberMeModel }
    }

    /**
     * A disabled SessionManagementModel starts this box unticked, such as the one _commit adds for
     * an unticked box.
     */
    val sessionManagement = graph.lazyProperty {
        wizard.model.securityModels
                .any { !it.disabled && it is SessionManagementModel }
    }

    /**
     * Always starts at IN_MEMORY. Unlike the checkboxes it is not read from the wizard model, so a
     * storage model already there is not preselected.
     */
    val userStorageType = graph.lazyProperty { UserStorageType.IN_MEMORY }

    /**
     * Keyed by storage type and filled by userStorageConfigurable while the panel is built, so it
     * is complete before validateAll, _commit or userStorageModel read it.
     */
    var userStorageConfigurables = mutableMapOf<UserStorageType, SecurityProviderConfigurable<*>>()

    /**
     * Built eagerly at construction, so generalSection and userStorage run during the constructor.
     * Overrides of them must not rely on subclass state set afterwards.
     */
    private val panel = panelWithValidators {
        // The order fixes the layout: feature checkboxes first, then the user storage section
        // below them.
        generalSection(this)
        userStorage(this)
    }

    /**
     * The panel built in the constructor is returned each time.
     */
    override fun getComponent(): JComponent = panel

    override val caption: String get() = message("security.wizard.http-session-authentication.step")

    /**
     * The help topic follows the selected storage. JPA and CUSTOM share the generic storage page.
     */
    override val helpID: String get() {
        return when (userStorageType.get()) {
            UserStorageType.JDBC -> SpringHelpConstants.SpringDoc.jdbcUserStorage
            UserStorageType.IN_MEMORY -> SpringHelpConstants.SpringDoc.inMemoryUserStorage
            else -> SpringHelpConstants.SpringDoc.storage
        }
    }

    /**
     * Only the configurable of the selected storage type is validated, so hidden storage panels
     * with bad input never block the step. A type with no configurable adds no errors.
     */
    override fun validateAll(): List<ValidationInfo> {
        // For example, with JDBC selected the result is the panel's own validator errors followed
        // by those of the JDBC configurable.
        return panel.validateAll() +
                (userStorageConfigurables[userStorageType.get()]?.validateAll() ?: emptyList())
    }

    /**
     * Unticked form login is still written as a disabled FormLoginModel, not left out, so a later
     * step can tell it was turned off. Logout and exception handling are removed when unticked, like
     * remember-me, so an unticked box keeps a customized model out.
     */
    override fun _commit(finishChosen: Boolean) {
        // Ticked form login adds nothing here, so whatever FormLoginModel the customize link put
        // into the wizard model is what stays.
        if (!formLogin.get()) {
            addSecurityModel(FormLoginModel().apply { disabled = true })
        }

        if (!logout.get()) {
            removeSecurityModel(LogoutModel::class.java)
        } else {
            addSecurityModel(LogoutModel(), false)
        }

        if (!exceptionHandle.get()) {
            removeSecurityModel(ExceptionHandlingModel::class.java)
        } else {
            addSecurityModel(ExceptionHandlingModel(), false)
        }

        // Remember-me is removed outright when unticked. When ticked, the false argument passes a
        // default RememberMeModel that, going by its use, does not replace one already customized
        // through the dialog.
        if (!rememberMe.get()) {
            removeSecurityModel(RememberMeModel::class.java)
        } else {
            addSecurityModel(RememberMeModel(), false)
        }

        // Session management mirrors form login when unticked, kept as a disabled model. When
        // ticked it follows remember-me, adding a default with false so a customized model is not
        // overwritten.
        if (!sessionManagement.get()) {
            addSecurityModel(SessionManagementModel().apply { disabled = true })
        } else {
            addSecurityModel(SessionManagementModel(), false)
        }

        // Always the last step. userStorageModel throws when the selected storage type has no
        // configurable, and the toggles above are still applied first.
        addSecurityModel(userStorageModel())
    }

    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent

    /**
     * Five rows of the same shape: a checkbox bound to its property and a customize link. Each
     * link names a provider class and a model class. These must agree, because the dialog's model
     * is cast to that model class after OK.
     */
    protected open fun generalSection(section: Panel) {
        section.row {
            ((checkBox(message("security.wizard.formLogin.title"))
                            .bindSelected(formLogin)).withComment(message("security.wizard.formLogin.comment"))
                    .align(AlignX.FILL)).withTooltip(message("security.wizard.formLogin.tooltip"))
            // Customizing does not tick the checkbox. The dialog model is added to the wizard
            // model, but the checkbox state is still what _commit acts on.
            link(message("security.wizard.customize")) {
                // Provider, context and configurable are created anew on every click rather than
                // kept between clicks.
                val configurationProvider = SecurityConfigurationProvider
                        .provider(project, FormLoginConfigurationProvider::class.java)

                // The context is built for FormLoginModel from this provider, the same call
                // userStorageConfigurable uses for storage panels.
                val context = buildSecurityContext(configurationProvider, FormLoginModel::class.java)
                val configurable = configurationProvider.configurable(context)
                // showAndGet blocks until the dialog closes and returns true only when it is
                // closed with OK.
                val dialog = SecurityConfigurationDialog(project, configurable, context, false)
                // A cancelled dialog leaves the wizard model unchanged.
                if (dialog.showAndGet()) {
                    // This cast holds only while FormLoginConfigurationProvider's configurable
                    // works on a FormLoginModel.
                    val model = dialog.configurable.model as FormLoginModel
                    // Added with one argument, unlike the defaults _commit adds with false.
                    addSecurityModel(model)
                }
            }.align(AlignX.RIGHT)
        }
        // Same pattern as the form login row, for LogoutConfigurationProvider and LogoutModel.
        section.row {
            ((checkBox(message("security.wizard.logout.title"))
                            .bindSelected(logout)).withComment(message("security.wizard.logout.comment"))
                    .align(AlignX.FILL)).withTooltip(message("security.wizard.logout.tooltip"))
            link(message("security.wizard.customize")) {
                val configurationProvider = SecurityConfigurationProvider
                        .provider(project, LogoutConfigurationProvider::class.java)

                val context = buildSecurityContext(configurationProvider, LogoutModel::class.java)
                val configurable = configurationProvider.configurable(context)
                val dialog = SecurityConfigurationDialog(project, configurable, context, false)
                if (dialog.showAndGet()) {
                    val model = dialog.configurable.model as LogoutModel
                    addSecurityModel(model)
                }
            }.align(AlignX.RIGHT)
        }
        // Same pattern, for ExceptionHandlingConfigurationProvider and ExceptionHandlingModel.
        section.row {
            ((checkBox(message("security.wizard.exception.title"))
                            .bindSelected(exceptionHandle)).withComment(message("security.wizard.exception.comment"))
                    .align(AlignX.FILL)).withTooltip(message("security.wizard.exception.tooltip"))
            link(message("security.wizard.customize")) {
                val configurationProvider = SecurityConfigurationProvider
                        .provider(project, ExceptionHandlingConfigurationProvider::class.java)

                val context = buildSecurityContext(configurationProvider, ExceptionHandlingModel::class.java)
                val configurable = configurationProvider.configurable(context)
                val dialog = SecurityConfigurationDialog(project, configurable, context, false)
                if (dialog.showAndGet()) {
                    val model = dialog.configurable.model as ExceptionHandlingModel
                    addSecurityModel(model)
                }
            }.align(AlignX.RIGHT)
        }
        // Same pattern, for RememberMeConfigurationProvider and RememberMeModel. In _commit an
        // unticked box removes whatever this link saved.
        section.row {
            ((checkBox(message("security.wizard.rememberMe.title"))
                            .bindSelected(rememberMe)).withComment(message("security.wizard.rememberMe.comment"))
                    .align(AlignX.FILL)).withTooltip(message("security.wizard.rememberMe.comment"))
            link(message("security.wizard.customize")) {
                val configurationProvider = SecurityConfigurationProvider
                        .provider(project, RememberMeConfigurationProvider::class.java)

                val context = buildSecurityContext(configurationProvider, RememberMeModel::class.java)
                val configurable = configurationProvider.configurable(context)
                val dialog = SecurityConfigurationDialog(project, configurable, context, false)
                if (dialog.showAndGet()) {
                    val model = dialog.configurable.model as RememberMeModel
                    addSecurityModel(model)
                }
            }.align(AlignX.RIGHT)
        }
        // Same pattern, for SessionManagementConfigurationProvider and SessionManagementModel.
        section.row {
            ((checkBox(message("security.wizard.sessionManagement.title"))
                            .bindSelected(sessionManagement)).withComment(message("security.wizard.sessionManagement.comment"))
                    .align(AlignX.FILL)).withTooltip(message("security.wizard.sessionManagement.comment"))
            link(message("security.wizard.customize")) {
                val configurationProvider = SecurityConfigurationProvider
                        .provider(project, SessionManagementConfigurationProvider::class.java)

                val context = buildSecurityContext(configurationProvider, SessionManagementModel::class.java)
                val configurable = configurationProvider.configurable(context)
                val dialog = SecurityConfigurationDialog(project, configurable, context, false)
                if (dialog.showAndGet()) {
                    val model = dialog.configurable.model as SessionManagementModel
                    addSecurityModel(model)
                }
            }.align(AlignX.RIGHT)
        }
    }

    /**
     * Builds the storage section: a four-button radio group bound to userStorageType, and one
     * panel row per storage type, each visible only while its type is selected.
     */
    protected open fun userStorage(section: Panel) {
        section.titledSeparator(message("security.wizard.http-session-authentication.user-storage"))
        val typeButtonGroup =
                section.buttonsGroup {
                    row {
                        // Each radio button carries its UserStorageType as the value the group
                        // binding reads and writes.
                        radioButton(
                                message("security.wizard.user-storage.in-memory.title"),
                                UserStorageType.IN_MEMORY)
                                .applyToComponent {
                                    // Item listeners fire on both select and deselect. Only the
                                    // select sets the type, so the button being deselected never
                                    // overwrites the new choice.
                                    addItemListener {
                                        if ((it.item as JBRadioButton).isSelected) {
                                            changeUserStorageType(UserStorageType.IN_MEMORY)
                                        }
                                    }
                                }
                        radioButton(
                                message("security.wizard.user-storage.jdbc.title"),
                                UserStorageType.JDBC)
                                .applyToComponent {
                                    // Same select-only handling as the in-memory button.
                                    addItemListener {
                                        if ((it.item as JBRadioButton).isSelected) {
                                            changeUserStorageType(UserStorageType.JDBC)
                                        }
                                    }
                                }
                        // Unlike the other three, JPA's listener also drives the Next button.
                        radioButton(
                                message("security.wizard.user-storage.jpa.title"),
                                UserStorageType.JPA)
                                .applyToComponent {
                                    // Computed once, when the radio button is built, not each time
                                    // it is selected. If the project gains JPA support while the
                                    // wizard is open, the Next button keeps the old answer.
                                    val jpaProject = HProjectUtils.isJpaProject(project, module)

                                    // Selecting JPA enables Next only when the project is a JPA
                                    // project. Deselecting JPA always enables it again. Any other
                                    // check that disables Next would be overridden here.
                                    addItemListener {
                                        if ((it.item as JBRadioButton).isSelected) {
                                            changeUserStorageType(UserStorageType.JPA)

                                            // For example, in a project without JPA, picking JPA
                                            // disables Next. Picking JDBC afterwards fires JPA's
                                            // deselect and enables Next again.
                                            nextBtn.isEnabled = jpaProject
                                        } else {
                                            nextBtn.isEnabled = true
                                        }
                                    }
                                }
                        radioButton(
                                message("security.wizard.user-storage.custom.title"),
                                UserStorageType.CUSTOM)
                                .applyToComponent {
                                    // Same select-only handling; CUSTOM adds no rule for the Next
                                    // button.
                                    addItemListener {
                                        if ((it.item as JBRadioButton).isSelected) {
                                            changeUserStorageType(UserStorageType.CUSTOM)
                                        }
                                    }
                                }
                    }
                }
        // The group reads and writes userStorageType, so the initial IN_MEMORY choice is
        // preselected. The item listeners above also set the property on each selection so the
        // visibleAt rows react at once.
        typeButtonGroup.bind(MutableProperty({ userStorageType.get() }, { userStorageType.set(it) }), UserStorageType::class.java)
        // One configurable is built per storage type up front, whatever is selected. Each
        // registers in userStorageConfigurables, and only the row of the current type is visible.
        for (storageType in UserStorageType.values()) {
            // A type whose configurable yields no component gets no row, but its configurable is
            // already registered in userStorageConfigurables.
            val panel = createStoragePanel(storageType)
            if (panel != null) {
                // Rows for all types exist from the start and are only hidden. Values entered in
                // one storage panel therefore survive switching to another type and back.
                section.row() {
                    cell(panel)
                            .align(AlignX.FILL)
                }.visibleAt { userStorageType.get() == storageType }
            }
        }
    }

    /**
     * Besides the button group binding, this is the only place in the class that sets
     * userStorageType.
     */
    private fun changeUserStorageType(storageType: UserStorageType) {
        userStorageType.set(storageType)
    }

    /**
     * The when is exhaustive over UserStorageType, so adding a storage type does not compile until
     * a provider is mapped here.
     */
    private fun createStoragePanel(storageType: UserStorageType): JComponent? {
        return when(storageType) {
            // For example, JDBC maps to JdbcUserStorageProvider, and its configurable is stored
            // under JDBC.
            UserStorageType.IN_MEMORY -> userStorageConfigurable(storageType, InMemoryUserStorageProvider::class.java)
            UserStorageType.JDBC -> userStorageConfigurable(storageType, JdbcUserStorageProvider::class.java)
            UserStorageType.JPA -> userStorageConfigurable(storageType, JpaUserStorageProvider::class.java)
            UserStorageType.CUSTOM -> userStorageConfigurable(storageType, CustomUserStorageProvider::class.java)
        }
    }

    /**
     * M is taken from the provider class, so the context is built for the model type that provider
     * configures. The cast to SecurityModel is unchecked and lets one map hold all storage
     * configurables.
     */
    private inline fun <reified M: SecurityModel, T : SecurityConfigurationProvider<M>> userStorageConfigurable(storageType: UserStorageType,
                                                                                                code: Class<T>): JComponent? {
        val configurationProvider = SecurityConfigurationProvider.provider(project, code)
        // M::class.java is available only because M is reified, which requires this function to be
        // inline.
        val context = buildSecurityContext(configurationProvider, M::class.java)
        val configurable: SecurityProviderConfigurable<SecurityModel> =
                configurationProvider.configurable(context) as SecurityProviderConfigurable<SecurityModel>

        // Called once per type while the panel is built, so each type ends with one entry.
        userStorageConfigurables[storageType] = configurable
        // Tied to this step's lifetime, so each configurable is disposed with the step even when
        // never shown.
        Disposer.register(this, configurable)
        // Configurables with libraries supply their own panel(). Others fall back to
        // createComponent.
        return if (configurable is SecurityProviderConfigurableWithLibraries) {
            configurable.panel()
        } else {
            configurable.createComponent()
        }
    }

    /**
     * The selected type's configurable model is returned. UnsupportedOperationException is thrown
     * if none was registered for it.
     */
    protected fun userStorageModel(): SecurityModel =
            userStorageConfigurables[userStorageType.get()]
                    ?.model
                    ?: throw UnsupportedOperationException("Unsupported user storage configurer $userStorageType")
}
