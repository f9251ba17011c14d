/*
 * Builds the first page of a Spring Security configuration wizard, where the user picks the
 * configuration class, toggles the header, CSRF and anonymous options, and chooses an
 * authentication type. Each choice lives in a graph property whose starting value is read from the
 * wizard's shared model, and the Kotlin UI DSL panel binds its widgets to those properties. On
 * commit, the choices are written back into the wizard model. Unchecked options become disabled
 * security models. Steps of type AuthorizationStep are then rebuilt, so that the steps following
 * this page match the chosen authentication type. Subclasses can swap in their own panel sections
 * or follow-up steps through the open members.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.action.guessAppDir
import com.telsaria.ampsbb.facet.security.action.SecurityConfigurationDialog
import com.telsaria.ampsbb.facet.security.dialog.CreateSecurityClassDialog
import com.telsaria.ampsbb.facet.security.dialog.providers.AnonymousConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.CsrfConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.HeadersConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.CsrfModel
import com.telsaria.ampsbb.security.anonymous.AnonymousModel
import com.telsaria.ampsbb.security.form.FormLoginModel
import com.telsaria.ampsbb.security.header.HeaderConfigurationModel
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.telsaria.ampsbb.security.session.SessionManagementModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.SecurityConfigurationsSearch
import com.telsaria.ampsbb.service.security.isSecurityConfiguration
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxWithAddButton
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.ui.create.clazz.bind
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.telsaria.ampsbb.util.SpringUtil
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.columns
import javax.swing.JComponent

/**
 * A wizard step that owns the general settings. It reads its initial state from wizard.model when
 * the properties are first accessed and writes back only in _commit.
 */
open class GeneralSettingsStep(wizard: SecurityConfigurationWizard) : SecurityWizardStep(wizard) {

    private val beanSearch by lazy { BeanSearch.getInstance(project) }
    /**
     * Nullable, so every use of this extension needs a fallback path for when no extension is
     * registered.
     */
    private val securityExtension = SecurityConfigurationExtension.getInstanceOrNull(project)

    /**
     * The class chosen earlier in the wizard context takes precedence; only when it is null is a
     * default looked up, and that default may itself be null.
     */
    val classInfoProperty = graph.lazyProperty {
        wizard.model.configurationContext.classInfo ?: defaultSecurityClassInfo()
    }

    /**
     * Checked when at least one header model is present and not disabled, so a model with disabled
     * = true counts as unchecked. The CSRF and anonymous properties below follow the same rule for
     * their own model types.
     */
    val headers = graph.lazyProperty {
        wizard.model.securityModels.any { !it.disabled && it is HeaderConfigurationModel }
    }
    val csrf = graph.lazyProperty {
        wizard.model.securityModels.any { !it.disabled && it is CsrfModel }
    }
    val anonymous = graph.lazyProperty {
        wizard.model.securityModels.any { !it.disabled && it is AnonymousModel }
    }
    /**
     * Defaults to stateful HTTP session authentication when the context has no type yet.
     */
    val authenticationType = graph.lazyProperty {
        wizard.model.configurationContext.authenticationType ?: AuthenticationType.HTTP_SESSION_STATEFUL
    }.also {
        // cleanupModel runs after every propagated change to the authentication type, not only
        // when the step is committed.
        it.afterPropagation {
            cleanupModel()
        }
    }

    /**
     * The sections are added top to bottom in this order, and panelWithValidators receives this
     * step so the panel's validators are attached to it.
     */
    protected open val panel: DialogPanel = panelWithValidators(this) {
        configurationClassSection()
        commonSection()
        authenticationSection()
    }

    override val classInfo: ClassInfo?
        get() = classInfoProperty.get()

    /**
     * Picks the class the combo box starts on. The first security configuration found in the
     * module's non-test scope is used if there is one. Otherwise a new class named
     * WebSecurityConfiguration is proposed beside the first Spring Boot application class. The
     * result is null if a class with that name already exists or if no application class directory
     * is found.
     */
    private fun defaultSecurityClassInfo(): ClassInfo? {
        val securityConfigurationClass = collectSecurityConfigurations().firstOrNull()
        if (securityConfigurationClass != null) return ExistingClassInfo(securityConfigurationClass)

        val securityConfigurationClassName = "WebSecurityConfiguration"
        val moduleScope = wizard.module.getModuleScope(false)
        // Only the first Spring Boot application class found is used; its file's parent directory
        // decides where the new class would go.
        val mainPackage = beanSearch.querySpringBootApplications(moduleScope).firstOrNull()
        val mainPackageDir = mainPackage?.containingFile?.parent
        // Builds the fully qualified name from the directory's package. For package com.acme it
        // looks up com.acme.WebSecurityConfiguration in the module scope.
        val isExistClass = JavaPsiFacade.getInstance(project)
                .findClass(
                        "${mainPackageDir?.getPackage()}.$securityConfigurationClassName",
                        GlobalSearchScope.moduleScope(wizard.module)
                ) != null

        return if (isExistClass) {
            // a class with the default name already exists
            null
        } else if (mainPackageDir != null) {
            // The proposed class is generated in Kotlin when the project supports Kotlin, and in
            // Java otherwise.
            NewClassInfo(
                    className = securityConfigurationClassName,
                    psiDirectory = mainPackageDir,
                    sourceLanguage = if (HProjectUtils.isKotlinSupport(project)) SourceLanguage.KOTLIN else SourceLanguage.JAVA
            )
        } else null
    }

    /**
     * Open so that subclasses can replace how the configuration class is chosen.
     */
    protected open fun Panel.configurationClassSection() {
        row(SpringSecurityBundle.title("security.wizard.configuration-class")) {

            // The combo box is two-way bound to classInfoProperty, so picking or creating a class
            // updates the value that _commit later stores in the context.
            val classComboBoxCell = classComboBox(this, project)
            classComboBoxCell.bind(classInfoProperty)
                    .align(AlignX.FILL)
                    .validationInfo {
                        // The only rule is that something must be selected; when the default
                        // lookup gave null, the panel shows an error until the user picks or
                        // creates a class.
                        val className = it.selectedItem
                        when {
                            className == null -> error("Is required")
                            else -> null
                        }
                    }
        }
    }

    //region Common Section

    protected open fun Panel.commonSection() {
        group(SpringSecurityBundle.message("security.wizard.common.group")) {

            // The checkbox is bound to headers. It is enabled unless the extension reports
            // otherwise, and it stays enabled when there is no extension.
            row {
                (checkBox(SpringSecurityBundle.message("security.wizard.header.title"))
                        .bindSelected(headers)).withComment(SpringSecurityBundle.message("security.wizard.header.comment"))
                        .align(AlignX.FILL)
                        .withTooltip(SpringSecurityBundle.message("security.wizard.header.comment"))
                        .enabled(securityConfigurationExtension?.isEnabledUiForModel(HeaderConfigurationModel::class.java) ?: true)

                // Opens the headers provider's configuration dialog with a context built for
                // HeaderConfigurationModel; the edited model is passed on only when the dialog is
                // confirmed.
                link(SpringSecurityBundle.message("security.wizard.customize")) {
                    val providerClazz = HeadersConfigurationProvider::class.java

                    val provider = SecurityConfigurationProvider.provider(project, providerClazz)
                    val configurationContext =
                            this@GeneralSettingsStep.buildSecurityContext(provider, HeaderConfigurationModel::class.java)
                    val configurable = provider.configurable(configurationContext)
                    val dialog = SecurityConfigurationDialog(project, configurable, configurationContext, false)
                    // showAndGet returns true only on OK, so Cancel leaves the wizard model
                    // untouched.
                    dialog.showAndGet().takeIf { it }?.let {
                        addSecurityModel(dialog.configurable.model as HeaderConfigurationModel)
                    }
                }.align(AlignX.RIGHT)
            }

            // Same checkbox-and-customize pattern as the headers row, applied to CsrfModel with
            // the CSRF provider.
            row {
                (checkBox(SpringSecurityBundle.message("security.wizard.csrf.title"))
                        .bindSelected(csrf)).withComment(SpringSecurityBundle.message("security.wizard.csrf.comment"))
                        .align(AlignX.FILL)
                        .withTooltip(SpringSecurityBundle.message("security.wizard.csrf.comment"))
                        .enabled(securityConfigurationExtension?.isEnabledUiForModel(CsrfModel::class.java) ?: true)

                link(SpringSecurityBundle.message("security.wizard.customize")) {
                    val providerClazz = CsrfConfigurationProvider::class.java
                    val provider = SecurityConfigurationProvider.provider(project, providerClazz)
                    val configurationContext =
                            this@GeneralSettingsStep.buildSecurityContext(provider, CsrfModel::class.java)
                    val configurable = provider.configurable(configurationContext)
                    val dialog = SecurityConfigurationDialog(project, configurable, configurationContext, false)
                    dialog.showAndGet().takeIf { it }?.let {
                        addSecurityModel(dialog.configurable.model as CsrfModel)
                    }
                }.align(AlignX.RIGHT)
            }

            // Same pattern again, here for AnonymousModel and its provider.
            row {
                (checkBox(SpringSecurityBundle.message("security.wizard.anonymous.title"))
                        .bindSelected(anonymous)).withComment(SpringSecurityBundle.message("security.wizard.anonymous.comment"))
                        .align(AlignX.FILL)
                        .withTooltip(SpringSecurityBundle.message("security.wizard.anonymous.comment"))
                        .enabled(securityConfigurationExtension?.isEnabledUiForModel(AnonymousModel::class.java) ?: true)

                link(SpringSecurityBundle.message("security.wizard.customize")) {
                    val providerClazz = AnonymousConfigurationProvider::class.java

                    val provider = SecurityConfigurationProvider.provider(project, providerClazz)
                    val configurationContext =
                            this@GeneralSettingsStep.buildSecurityContext(provider, AnonymousModel::class.java)
                    val configurable = provider.configurable(configurationContext)
                    val dialog = SecurityConfigurationDialog(project, configurable, configurationContext, false)

                    dialog.showAndGet().takeIf { it }?.let {
                        addSecurityModel(dialog.configurable.model as AnonymousModel)
                    }
                }.align(AlignX.RIGHT)
            }

        }
    }

    //endregion

    //region Authentication Type

    protected open fun Panel.authenticationSection() {
        group(SpringSecurityBundle.message("security.wizard.authentication.group")) {
            // The group is bound to authenticationType through the bind call at its end. Each
            // radio button also sets the property from its item listener when it becomes selected,
            // so the property updates as soon as the selection changes.
            buttonsGroup {
                row {
                    radioButton(SpringSecurityBundle.message("security.wizard.authentication.httpsession.title"),
                            AuthenticationType.HTTP_SESSION_STATEFUL)
                            .applyToComponent { addItemListener {
                                if ((it.item as JBRadioButton).isSelected)
                                    authenticationType.set(AuthenticationType.HTTP_SESSION_STATEFUL)
                            } }
                }
                row {
                    radioButton(SpringSecurityBundle.message("security.wizard.authentication.jwt.title"),
                            AuthenticationType.JWT_STATELESS)
                            .applyToComponent {addItemListener {
                                if ((it.item as JBRadioButton).isSelected)
                                    authenticationType.set(AuthenticationType.JWT_STATELESS)
                            }}
                }
                row {
                    radioButton(SpringSecurityBundle.message("security.wizard.authentication.oidc.title"),
                            AuthenticationType.OIDC_STATEFUL)
                            .applyToComponent {addItemListener {
                                if ((it.item as JBRadioButton).isSelected)
                                    authenticationType.set(AuthenticationType.OIDC_STATEFUL)
                            }}
                }
                // The OAuth authorization server option appears only when the detected Spring Boot
                // version is at least 3.1.0. If no version can be detected, the option is hidden.
                val springVersion = SpringUtil.bootVersion(project)
                if (springVersion != null && springVersion >= SpringVersion("3.1.0")) {
                    row {
                        radioButton(SpringSecurityBundle.message("security.wizard.authentication.oauthAuthorizationServer.title"),
                                AuthenticationType.OAUTH_AUTHORIZATION_SERVER)
                                .applyToComponent { addItemListener {
                                    if ((it.item as JBRadioButton).isSelected)
                                        authenticationType.set(AuthenticationType.OAUTH_AUTHORIZATION_SERVER)
                                } }
                    }
                }
                row {
                    radioButton(SpringSecurityBundle.message("security.wizard.authentication.ldap.title"),
                            AuthenticationType.LDAP_STATEFUL)
                            .applyToComponent {addItemListener {
                                if ((it.item as JBRadioButton).isSelected)
                                    authenticationType.set(AuthenticationType.LDAP_STATEFUL)
                            }}
                }
                row {
                    radioButton(SpringSecurityBundle.message("security.wizard.authentication.custom.title"),
                            AuthenticationType.CUSTOM)
                            .applyToComponent {addItemListener {
                                if ((it.item as JBRadioButton).isSelected)
                                    authenticationType.set(AuthenticationType.CUSTOM)
                            }}
                }

            }.bind({ authenticationType.get() }, { v -> authenticationType.set(v) })
        }
    }

    //endregion

    override fun getComponent(): JComponent = panel

    /**
     * Title that the wizard shows for this step.
     */
    override val caption get() = SpringSecurityBundle.message("security.wizard.general.step")

    /**
     * Delegates to the panel, which covers the configuration class check above.
     */
    override fun validateAll() = panel.validateAll()

    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent

    /**
     * Writes the step's state into the wizard model and rebuilds the steps that follow this page.
     * It can run more than once if the user returns to this page, which is why old steps are
     * removed before new ones are added.
     */
    override fun _commit(finishChosen: Boolean) {
        wizard.model.configurationContext.classInfo = classInfoProperty.get()

        // An unchecked option is recorded as an explicit disabled model rather than left out. The
        // header, CSRF and anonymous properties read disabled models back as unchecked when they
        // initialise.
        if (!headers.get()) {
            addSecurityModel(HeaderConfigurationModel().apply { disabled = true })
        }

        if (!csrf.get()) {
            addSecurityModel(CsrfModel().apply { disabled = true })
        }

        if (!anonymous.get()) {
            addSecurityModel(AnonymousModel().apply { disabled = true })
        }

        val at = authenticationType.get()
        wizard.model.configurationContext.authenticationType = at

        // Existing AuthorizationStep instances are first collected into a separate list, so that
        // removing them does not modify wizard.steps while it is being iterated.
        wizard.steps
                .filterIsInstance<AuthorizationStep>()
                .toList()
                .forEach {
                    wizard.steps.remove(it as SecurityWizardStep)
                }

        // New steps go at position 1, right after the first step, or at position 0 when the list
        // is empty.
        val indexForInsert = if (wizard.steps.isEmpty()) 0 else 1
        when (at) {
            AuthenticationType.JWT_STATELESS -> wizard.addStep(jwtAuthenticationStep(), indexForInsert)
            AuthenticationType.OIDC_STATEFUL -> wizard.addStep(oidcAuthenticationStep(), indexForInsert)
            // Two steps are inserted here. With a non-empty list, the server step lands at index 1
            // and the endpoints step at index 2, so they appear in that order.
            AuthenticationType.OAUTH_AUTHORIZATION_SERVER -> {
                addSecurityModel(OauthAuthorizationServerModel(), false)
                wizard.addStep(oauthAuthorizationServerStep(), indexForInsert)
                wizard.addStep(OauthAuthorizationServerEndpointsStep(wizard), indexForInsert + 1)
            }
            // Session-based authentication seeds both a form login model and a session management
            // model before adding its step.
            AuthenticationType.HTTP_SESSION_STATEFUL -> {
                addSecurityModel(FormLoginModel(), false)
                addSecurityModel(SessionManagementModel(), false)
                wizard.addStep(httpSessionAuthenticationStep(), indexForInsert)
            }
            AuthenticationType.LDAP_STATEFUL -> {
                addSecurityModel(LdapAuthenticationModel(), false)
                wizard.addStep(ldapAuthenticationStep(), indexForInsert)
            }
            // By default customAuthenticationStep returns null, so CUSTOM adds no step unless a
            // subclass supplies one.
            AuthenticationType.CUSTOM -> {
                customAuthenticationStep()?.let { wizard.addStep(it, indexForInsert) }
            }
        }

        // A registered extension can add more models for the chosen type; without an extension
        // nothing extra is added.
        securityExtension?.getAdditionalGeneralStepModel(at)?.forEach { m ->
            addSecurityModel(m)
        }
    }

    /**
     * These factory methods let subclasses supply their own follow-up steps for each
     * authentication type.
     */
    protected open fun httpSessionAuthenticationStep(): SecurityWizardStep = HttpSessionAuthenticationStep(wizard)

    protected open fun oidcAuthenticationStep(): SecurityWizardStep = OidcAuthenticationStep(wizard)

    protected open fun ldapAuthenticationStep(): SecurityWizardStep = LdapAuthenticationStep(wizard)

    protected open fun jwtAuthenticationStep(): SecurityWizardStep = JwtAuthenticationStep(wizard)

    protected open fun oauthAuthorizationServerStep(): SecurityWizardStep = OauthAuthorizationServerStep(wizard)

    protected open fun customAuthenticationStep(): SecurityWizardStep? = null

    /**
     * Fills the combo box with every security configuration class in the project, which is wider
     * than the module scope used for the default choice, and creates the "add" action that opens a
     * dialog to create a new class.
     */
    private fun classComboBox(row: Row, project: Project): Cell<ClassComboBoxWithAddButton> {
        val globalProjectScope = GlobalSearchScope.projectScope(project)
        val configurationClasses = beanSearch.queryConfigurations(globalProjectScope)
                .filter { clazz -> clazz.isSecurityConfiguration() }
                .toList()

        // The first project-wide configuration class serves only as a last resort for choosing the
        // directory of a new class.
        val psiClass = configurationClasses.firstOrNull()

        // Chooses the directory for a new class in this order: the guessed application directory,
        // then the first source root that resolves to a PSI directory, then the directory of the
        // first existing configuration class.
        var dir = module.guessAppDir()
        if (dir == null) {
            for (root in ModuleRootManager.getInstance(module).sourceRoots) {
                dir = root.toPsiDir(project)
                if (dir != null)
                    break
            }
        }

        if (dir == null) {
            dir = psiClass?.containingFile?.containingDirectory
        }

        val classComboBoxWithAddButton = ClassComboBoxWithAddButton.create(
                dialogCreator = { CreateSecurityClassDialog(project, dir!!) }
        ).also { c ->
            c.addItems(configurationClasses.map { clazz -> ExistingClassInfo(clazz) })
        }

        // The combo box is fixed at 18 columns wide; the row's cell is returned so the caller can
        // bind and align it.
        return row.cell(classComboBoxWithAddButton)
                .also { classComboBoxWithAddButton.classComboBox.columns(18) }
    }

    //region Private

    private fun collectSecurityConfigurations() =
            SecurityConfigurationsSearch.collectSecurityConfigurations(project, wizard.module.getModuleScope(false))

    //endregion
}
