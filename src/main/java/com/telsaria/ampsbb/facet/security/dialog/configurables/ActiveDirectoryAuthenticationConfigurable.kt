/*
 * Builds the settings form for an Active Directory authentication provider in a security
 * configuration dialog, and turns the form's state back into a model. Each field is a lazy
 * property on the shared graph that takes its starting value from initialModel. The panel binds
 * text fields, checkboxes and bean lookup fields to those properties, and the model getter reads
 * them all again. Most controls are disabled when the context's model already comes from a method
 * of the class being configured, unless the scope is PALETTE.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.ActiveDirectoryAuthenticationModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.emptyText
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

class ActiveDirectoryAuthenticationConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: ((ActiveDirectoryAuthenticationModel) -> Unit)? = null
) : SecurityProviderConfigurableWithLibraries<ActiveDirectoryAuthenticationModel>(context, presentation, initModel) {

    override fun buildInitialModel() = ActiveDirectoryAuthenticationModel()

    /**
     * Each lazyProperty below computes its value from initialModel only on first access, and keeps
     * what the bound controls write into it after that.
     */
    val host = graph.lazyProperty {
        initialModel.host
    }

    val port = graph.lazyProperty {
        initialModel.port
    }

    val isSecure = graph.lazyProperty {
        initialModel.isSecure
    }

    val domain = graph.lazyProperty {
        initialModel.domain
    }

    val rootDn = graph.lazyProperty {
        initialModel.rootDn
    }

    val searchFilter = graph.lazyProperty {
        initialModel.searchFilter
    }

    val convertSubErrorCodesToExceptions = graph.lazyProperty {
        initialModel.convertSubErrorCodesToExceptions
    }

    val authoritiesMapper = graph.lazyProperty {
        initialModel.authoritiesMapper
    }

    val userDetailsContextMapper = graph.lazyProperty {
        initialModel.userDetailsContextMapper
    }

    /**
     * Must stay above panel: Kotlin runs initializers in order, so the panel builder would
     * otherwise read this Boolean while it still holds false. Example: a bean method in the same
     * existing class outside PALETTE scope gives false.
     */
    private val enabled = !alreadyDeclared(context) || context.scope == ConfigurationPresentation.Scope.PALETTE

    val panel = panelWithValidators {
        // When disabled, a notice row and separator come before the fields to say where the
        // storage is configured.
        if (!enabled) {
            row { label(SpringSecurityBundle.message("spring.security.storage-configured-in-bean-message")) }
            separator()
        }
        row(SpringSecurityBundle.title("security.ldap.host.name")) {
            textField()
                .bindText(host)
                .mandatory()
                .align(AlignX.FILL)
                .enabled(enabled)
        }
        row(SpringSecurityBundle.title("security.ldap.port.name")) {
            // Port is kept as text, so intValidation and mandatory check it on validation, not its
            // type.
            textField()
                .bindText(port)
                .intValidation()
                .mandatory()
                .enabled(enabled)
            checkBox(SpringSecurityBundle.message("security.ldap.host.isSecure")).bindSelected(isSecure)
        }
        row(SpringSecurityBundle.title("security.ad.domain.name")) {
            textField()
                .bindText(domain)
                .withTooltip(SpringSecurityBundle.message("security.ad.domain.tooltip"))
                .align(AlignX.FILL)
                .enabled(enabled)
        }
        row(SpringSecurityBundle.title("security.ad.rootdn.name")) {
            textField()
                .bindText(rootDn)
                .align(AlignX.FILL)
                .enabled(enabled)
        }
        row(SpringSecurityBundle.title("security.ad.searchfilter.name")) {
            // The sample filter is only placeholder text, so an empty field still puts an empty
            // value into the model.
            textField()
                .bindText(searchFilter)
                .withTooltip(SpringSecurityBundle.message("security.ad.searchfilter.tooltip"))
                .emptyText("(&(objectClass=user)(userPrincipalName={0}))")
                .align(AlignX.FILL)
                .enabled(enabled)
        }
        row {
            checkBox(SpringSecurityBundle.message("security.ad.convertSubErrorCodesToExceptions.name"))
                .bindSelected(convertSubErrorCodesToExceptions)
            contextHelp(SpringSecurityBundle.message("security.ad.convertSubErrorCodesToExceptions.tooltip"))
                .enabled(enabled)
        }
        row(SpringSecurityBundle.title("security.ldap.authoritiesMapper.name")) {
            // The lookup field gets the module and the fully qualified name of Spring Security's
            // GrantedAuthoritiesMapper interface; bindItem links its selected item to
            // authoritiesMapper.
            cell(
                BeanReferenceLookupField(
                    context.module,
                    "org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper"
                )
            ).bindItem(authoritiesMapper)
                .withTooltip(SpringSecurityBundle.message("security.ldap.authoritiesMapper.tooltip"))
                .align(AlignX.FILL)
                .enabled(enabled)
        }
        row(SpringSecurityBundle.title("security.ldap.userDetailsContextMapper.name")) {
            // Same lookup setup as above, for the UserDetailsContextMapper interface from Spring
            // Security LDAP.
            cell(
                BeanReferenceLookupField(
                    context.module,
                    "org.springframework.security.ldap.userdetails.UserDetailsContextMapper"
                )
            ).bindItem(userDetailsContextMapper)
                .withTooltip(SpringSecurityBundle.message("security.ldap.userDetailsContextMapper.tooltip"))
                .align(AlignX.FILL)
                .enabled(enabled)
        }
    }

    /**
     * Returns false whenever the form is disabled, whatever the bound properties hold.
     */
    override fun isModified(): Boolean {
        return enabled && super.isModified()
    }

    /**
     * The enabled state is fixed when the object is built, so outside requests to disable it are
     * ignored.
     */
    override fun setDisabled(value: Boolean) {
        // do nothing
    }

    /**
     * Returns true only when the context model is an ActiveDirectoryAuthenticationModel whose
     * psiElement is a PsiMethod, classInfo is an ExistingClassInfo, and the method's containing
     * class is that same psiClass. Any failed cast returns false.
     */
    private fun alreadyDeclared(context: SecurityConfigurationContext): Boolean {
        val psiElement = (context.model as? ActiveDirectoryAuthenticationModel)?.psiElement
        val method = psiElement as? PsiMethod ?: return false
        val classInfo = context.classInfo
        val existingClass = classInfo as? ExistingClassInfo ?: return false
        return existingClass.psiClass == method.containingClass
    }

    /**
     * Delegates to the validators collected by panelWithValidators, such as mandatory and
     * intValidation.
     */
    override fun validateAll(): List<ValidationInfo> =
        panel.validateAll()

    override fun panel(): DialogPanel {
        return panel
    }

    /**
     * Builds a new model on every read from the current property values, passed in constructor
     * order, so it reflects unapplied edits.
     */
    override val model: ActiveDirectoryAuthenticationModel
        get() = ActiveDirectoryAuthenticationModel(
            host.get(),
            port.get(),
            isSecure.get(),
            domain.get(),
            rootDn.get(),
            searchFilter.get(),
            convertSubErrorCodesToExceptions.get(),
            authoritiesMapper.get(),
            userDetailsContextMapper.get()
        )

}
