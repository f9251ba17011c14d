/*
 * Builds the LDAP authentication form for the security configuration dialog and turns its input
 * back into an LdapAuthenticationModel. Each model field is held in a lazy graph property seeded
 * from initialModel and bound two-way to a control. The model getter reads those properties back
 * into a new model. Some rows are shown or hidden depending on the chosen authentication type and
 * authorities selector. When the storage is already declared in the configured class, a notice is
 * shown, many inputs are disabled, and isModified reports no change, unless the scope is the
 * palette.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.ui.bindSelected
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.msg.SpringSecurityBundle.title
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.DefaultPasswordEncoder
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationType
import com.telsaria.ampsbb.security.userstorage.LdapAuthoritiesSelector
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.enableIfNot
import com.telsaria.ampsbb.util.intValidation
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiMethod
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

class LdapAuthenticationConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: ((LdapAuthenticationModel) -> Unit)? = null
) : SecurityProviderConfigurableWithLibraries<LdapAuthenticationModel>(context, presentation, initModel) {
    val host = graph.lazyProperty { initialModel.host }
    val port = graph.lazyProperty { initialModel.port }
    val isSecure = graph.lazyProperty { initialModel.isSecure }
    val baseDn = graph.lazyProperty { initialModel.baseDn }
    val anonymousAccess = graph.lazyProperty { initialModel.anonymousAccess }
    val managerDn = graph.lazyProperty { initialModel.managerDn }
    val managerPassword = graph.lazyProperty { initialModel.managerPassword }
    val authenticationType = graph.lazyProperty { initialModel.authenticationType }
    val passwordEncoder = graph.lazyProperty { initialModel.passwordEncoder }
    /**
     * The model keeps a list, but the form edits a single string joined with "; ". The model
     * getter splits on ";" and trims each part, so ["uid={0},ou=people", "uid={0},ou=admins"]
     * round-trips unchanged. An empty field gives a list holding one empty string.
     */
    val userDnPatterns = graph.lazyProperty { initialModel.userDnPatterns.joinToString("; ") }
    val authoritiesSelector = graph.lazyProperty { initialModel.authoritiesSelector }
    val groupSearchBase = graph.lazyProperty { initialModel.groupSearchBase }
    val ldapAuthoritiesPopulator = graph.lazyProperty { initialModel.ldapAuthoritiesPopulator }
    val authoritiesMapper = graph.lazyProperty { initialModel.authoritiesMapper }
    val userDetailsContextMapper = graph.lazyProperty { initialModel.userDetailsContextMapper }

    /**
     * Must be initialized before panel, because the panel builder below reads it while the class
     * is being constructed. Example: an already declared storage in a non-palette scope gives
     * false, while the same storage in the PALETTE scope gives true.
     */
    private val enabled = !alreadyDeclared(context) || context.scope == ConfigurationPresentation.Scope.PALETTE

    val panel = panelWithValidators(this) {
        // The notice and separator are added only in the disabled case, above all other rows.
        if (!enabled) {
            row {
                label(message("spring.security.storage-configured-in-bean-message"))
            }
            separator()
        }
        row(title("security.ldap.host.name")) {
            (textField()
                    .bindText(host)).mandatory().align(AlignX.FILL)
                .enabled(enabled)
        }
        row(title("security.ldap.port.name")) {
            // The port is edited as text. intValidation is attached so that a non-numeric entry is
            // reported by validateAll.
            textField().bindText(port).intValidation().mandatory().enabled(enabled)
            checkBox(message("security.ldap.host.isSecure"))
                .bindSelected(isSecure)
        }
        row(title("security.ldap.basedn.name")) {
            // emptyText only sets the placeholder hint; an empty field stays empty and is caught
            // by mandatory.
            textField().bindText(baseDn).withTooltip(message("security.ldap.basedn.tooltip")).emptyText("dc=springframework,dc=org").mandatory().comment(MainResourceBundle.message("comma.separated.list"))
                .align(AlignX.FILL)
                .enabled(enabled)
        }
        row("") {
            checkBox(message("security.ldap.anonymousAccess"))
                .bindSelected(anonymousAccess)
        }
        row(title("security.ldap.managerDn")) {
            textField().bindText(managerDn).mandatory().enableIfNot(anonymousAccess).align(AlignX.FILL)
        }
        row(title("security.ldap.managerPassword")) {
            textField().bindText(managerPassword).mandatory().enableIfNot(anonymousAccess).align(AlignX.FILL)
        }
        row(title("security.ldap.authentication")) {
            cell(LdapAuthenticationTypeRadioButtonGroup())
                .bindSelected(authenticationType)
        }

        // The help text tracks authenticationType. It is set once from the current value, then
        // refreshed by the afterChange listener on every change. A null or any other type gives an
        // empty comment.
        row("") {
            comment("").applyToComponent {
                fun setComment(type: LdapAuthenticationType?) {
                    text = when (type) {
                        LdapAuthenticationType.BIND -> message("security.ldap.authentication.bind.help")
                        LdapAuthenticationType.PASSWORD -> message("security.ldap.authentication.password.help")
                        else -> ""
                    }
                }
                setComment(authenticationType.get())
                authenticationType.afterChange { setComment(it) }
            }
        }

        (row(title("security.ldap.passwordEncoder")) {
            // The lookup is limited to beans of the Spring Security PasswordEncoder type.
            val passwordEncoderField = BeanReferenceLookupField(
                context.module, "org.springframework.security.crypto.password.PasswordEncoder"
            )
            // Each DefaultPasswordEncoder constant is added as an in-place initializer. This lets
            // the user pick a standard encoder without an existing bean.
            DefaultPasswordEncoder.values().forEach {
                passwordEncoderField.addItem(
                    BeanCreatorModel.InitializeInPlace(
                        it.name, it.initializer
                    )
                )
            }
            cell(passwordEncoderField).mandatory()
                .bindItem(passwordEncoder)
                .align(AlignX.FILL)
        }).visibleAt {
            // The encoder row's visibility predicate is true only while PASSWORD authentication is
            // selected.
            authenticationType.get() == LdapAuthenticationType.PASSWORD
        }
        row(title("security.ldap.userDnPatterns.name")) {
            (textField()
                            .bindText(userDnPatterns)).withTooltip(message("security.ldap.userDnPatterns.tooltip")).comment(MainResourceBundle.message("comma.separated.list")).emptyText("uid={0},ou=people").mandatory().align(AlignX.FILL)
                .enabled(enabled)
        }
        row(title("security.ldap.authoritiesSelector")) {
            cell(LdapAuthoritiesSelectorRadioButtonGroup())
                .bindSelected(authoritiesSelector)
        }
        (row(title("security.ldap.ldapAuthoritiesPopulator.name")) {
            cell(
                    BeanReferenceLookupField(
                        context.module,
                        "org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator"
                    )
                ).bindItem(ldapAuthoritiesPopulator).withTooltip(message("security.ldap.ldapAuthoritiesPopulator.tooltip")).align(
                AlignX.FILL
            ).enabled(enabled)
        }).visibleAt {
            // The populator bean row applies only to the CUSTOM authorities selector.
            LdapAuthoritiesSelector.CUSTOM == authoritiesSelector.get()
        }
        (row(title("security.ldap.groupSearchBase.name")) {
            (textField()
                        .bindText(groupSearchBase)
                        .comment(MainResourceBundle.message("comma.separated.list"))).emptyText("ou=users").mandatory().align(AlignX.FILL)
                .enabled(enabled)
        }).visibleAt {
            // The group search base is needed by both group-based selectors, GROUP and
            // GROUP_WITH_HIERARCHY, and by no other selector.
            listOf(
                LdapAuthoritiesSelector.GROUP,
                LdapAuthoritiesSelector.GROUP_WITH_HIERARCHY
            ).contains(authoritiesSelector.get())
        }
        // The two mapper beans are optional extras. The group is created collapsed through the
        // expanded = false assignment at its end.
        collapsibleGroup(message("security.wizard.advanced")) {
            row(title("security.ldap.authoritiesMapper.name")) {
                cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper"
                        )
                    ).bindItem(authoritiesMapper).withTooltip(message("security.ldap.authoritiesMapper.tooltip")).align(AlignX.FILL)
                    .enabled(enabled)
            }
            row(title("security.ldap.userDetailsContextMapper.name")) {
                cell(
                        BeanReferenceLookupField(
                            context.module,
                            "org.springframework.security.ldap.userdetails.UserDetailsContextMapper"
                        )
                    ).bindItem(userDetailsContextMapper).withTooltip(message("security.ldap.userDetailsContextMapper.tooltip")).align(AlignX.FILL)
                    .enabled(enabled)
            }
        }.expanded = false
    }

    override fun buildInitialModel() = LdapAuthenticationModel()
    /**
     * A form for an already declared storage never reports changes, so nothing from it is applied.
     * Outside that case the base class comparison decides.
     */
    override fun isModified(): Boolean {
        return enabled && super.isModified()
    }

    /**
     * Intentionally ignored. The enabled state is fixed once at construction by the enabled field.
     */
    override fun setDisabled(value: Boolean) {
        // nothing
    }

    /**
     * True only when three things hold: the context model is an LDAP model, its psiElement is a
     * method, and the class being configured is an existing class that contains that method. Every
     * other combination, including a null model or a new class, returns false.
     */
    private fun alreadyDeclared(context: SecurityConfigurationContext): Boolean {
        val psiElement = (context.model as? LdapAuthenticationModel)?.psiElement
        if (psiElement !is PsiMethod) {
            return false
        }
        val classInfo = context.classInfo
        if (classInfo !is ExistingClassInfo) {
            return false
        }
        return classInfo.psiClass == psiElement.containingClass
    }

    /**
     * Validation runs the validators registered on the panel by panelWithValidators, including the
     * mandatory and intValidation checks.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    override fun panel(): DialogPanel = panel


    /**
     * A new model is built on each read from the current property values. Arguments are passed
     * positionally, so their order must match the LdapAuthenticationModel constructor.
     */
    override val model: LdapAuthenticationModel get() {
        return LdapAuthenticationModel(
            host.get(), port.get(), isSecure.get(), baseDn.get(),
            anonymousAccess.get(), managerDn.get(), managerPassword.get(),
            authenticationType.get(), passwordEncoder.get(),
            userDnPatterns.get().split(";").map { it.trim() },
            authoritiesSelector.get(), groupSearchBase.get(),
            ldapAuthoritiesPopulator.get(), authoritiesMapper.get(), userDetailsContextMapper.get()
        )
    }
}
