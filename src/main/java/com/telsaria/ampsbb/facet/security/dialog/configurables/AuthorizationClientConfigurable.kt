/*
 * Edits one OAuth authorization server client in a form and writes the edits directly into the
 * client object. Top-level Cell extensions convert between the model's sets and integers and the
 * comma-separated or numeric text of fields. AuthorizationClientConfigurable uses them to bind its
 * registration and token rows to the client taken from initialModel at construction. Typing in the
 * name field applies the whole panel and asks the optional parent configurable to refresh its
 * client list. Name validation asks that parent whether another client already has the name.
 * Reading model applies the panel first and then returns that same client instance.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.ui.UrlBrowseTextField
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.text.nullize
import kotlin.reflect.KMutableProperty0
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampsbb.facet.security.AuthorizationGrantType
import com.telsaria.ampsbb.facet.security.ClientAuthenticationMethod
import com.telsaria.ampsbb.facet.security.dialog.configurables.items.SignatureAlgorithmListCellRenderer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.oauthserver.OauthAuthorizationServerModel
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.mandatoryItems
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindSelected
import org.apache.commons.lang3.RandomStringUtils
import java.security.SecureRandom
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * Shows the set joined by ", ". On apply it splits on commas, trims, drops blank parts and removes
 * duplicates while keeping first-seen order, so "a, , b, a" becomes {a, b}.
 */
internal fun Cell<ItemsTextField>.bindStringItemsSet(property: KMutableProperty0<Set<String>>): Cell<ItemsTextField> {
    bindText(getter = { property.get().joinToString(", ") }, setter = { property.set(it.toNotBlankSet()) })
    return this
}

/**
 * Same conversion as for items fields, generic over the text field type so callers keep their
 * typed cell for chaining.
 */
internal fun <T : JBTextField> Cell<T>.bindStringSet(property: KMutableProperty0<Set<String>>): Cell<T> {
    bindText(getter = { property.get().joinToString(", ") }, setter = { property.set(it.toNotBlankSet()) })
    return this
}

/**
 * Trimming first lets nullize turn whitespace-only parts into null, which mapNotNull then drops;
 * empty input gives an empty set.
 */
private fun String.toNotBlankSet(): Set<String> {
    return this.split(",").mapNotNull { val trim = it.trim(); return@mapNotNull trim.nullize() }.toSet()
}

/**
 * Unlike bindStringItemsSet, parts are only trimmed and not filtered. "a, ,b" yields {"a", "",
 * "b"}, and empty text yields a set holding one empty string.
 */
internal fun Cell<UrlBrowseTextField>.bindUrls(property: KMutableProperty0<Set<String>>): Cell<UrlBrowseTextField> {
    bindText(
            getter = { property.get().joinToString(", ") },
            setter = { property.set(it.split(",").map { it.trim() }.toSet()) })
    return this
}

/**
 * Thin wrapper over bindItem so signature algorithm combo boxes read like the other bind helpers.
 */
internal fun <T : ComboBox<SignatureAlgorithm>> Cell<T>.bindSignatureAlgorithm(property: KMutableProperty0<SignatureAlgorithm?>): Cell<T> {
    bindItem(property)
    return this
}

/**
 * A negative value means unset, and the getter shows any such value as empty text. The setter
 * always leaves either a non-negative number or -1 with an empty field. "42" stores 42; "abc" or
 * "" stores -1; "-5" parses to -5, then the check below clears the field and stores -1.
 */
internal fun <T : JBTextField> Cell<T>.bindIntValue(property: KMutableProperty0<Int>): Cell<T> {
    bindText(
            getter = { if (property.get() >= 0) property.get().toString() else "" },
            setter = {
                if (it.isNotEmpty()) {
                    try {
                        property.set(it.toInt())
                    } catch (nfe: NumberFormatException) {
                        // Also reached on overflow, e.g. "99999999999" exceeds Int and throws, so
                        // the value becomes -1.
                        property.set(-1)
                    }
                } else {
                    property.set(-1)
                }
                if (property.get() < 0) {
                    // Clearing the text keeps the field consistent with the getter, which never
                    // shows negative numbers.
                    component.text = ""
                    property.set(-1)
                }
            })

    return this
}

/**
 * With no parentConfigurable, the name field neither refreshes any list nor checks for duplicate
 * names.
 */
class AuthorizationClientConfigurable(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        private val parentConfigurable: OauthAuthorizationServerConfigurable? = null
): SecurityProviderConfigurableWithLibraries<OauthAuthorizationServerModel.Client>(context, presentation) {

    /**
     * The same object as initialModel; every binding writes into it, so applying the panel changes
     * the initial model itself.
     */
    val client: OauthAuthorizationServerModel.Client
    private val project = context.project
    val panel: DialogPanel

    init {
        client = initialModel
        // client must be assigned before the panel is built, because each row binds to its
        // properties.
        panel = panelWithValidators(this@AuthorizationClientConfigurable) {
            clientRegistration()
            tokenConfiguration()
        }
    }

    override fun getDisplayName(): String {
        return initialModel.name
    }

    /**
     * When the panel differs from the client, this also records the change through setModified
     * before answering; otherwise the base class decides.
     */
    override fun isModified(): Boolean {
        if (panel.isModified()) {
            setModified(true)
            return true
        }
        return super.isModified()
    }

    fun createPanel(): DialogPanel {
        return panel
    }

    private fun Panel.tokenConfiguration() {
        // DEFAULT token values appear only as placeholder text. An empty field still stores -1 in
        // the model and does not take the default.
        val defaultToken = OauthAuthorizationServerModel.Client.Token.DEFAULT

        val collapsibleGroup = collapsibleGroup(
                SpringSecurityBundle.message("security.authorization.server.client.token"),
                false
        ) {
            row(SpringSecurityBundle.title("security.authorization.server.client.token.authorizationCodeTimeToLive")) {
                intTextField().bindIntValue(client.token::authorizationCodeTimeToLive).emptyText(defaultToken.authorizationCodeTimeToLive.toString())
                        .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.token.authorizationCodeTimeToLive.tooltip"))
            }
            row(SpringSecurityBundle.title("security.authorization.server.client.token.accessTokenTimeToLive")) {
                intTextField().bindIntValue(client.token::accessTokenTimeToLive).emptyText(defaultToken.accessTokenTimeToLive.toString())
                        .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.token.accessTokenTimeToLive.tooltip"))
            }
            row(SpringSecurityBundle.title("security.authorization.server.client.token.deviceCodeTimeToLive")) {
                intTextField().bindIntValue(client.token::deviceCodeTimeToLive).emptyText(defaultToken.deviceCodeTimeToLive.toString())
                        .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.token.deviceCodeTimeToLive.tooltip"))
            }
            row(SpringSecurityBundle.title("security.authorization.server.client.token.refreshTokenTimeToLive")) {
                intTextField().bindIntValue(client.token::refreshTokenTimeToLive).emptyText(defaultToken.refreshTokenTimeToLive.toString())
                        .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.token.refreshTokenTimeToLive.tooltip"))
            }
            row(SpringSecurityBundle.title("security.authorization.server.client.tokenEndpointAuthenticationSigningAlgorithm")) {
                comboBox(SignatureAlgorithm.values().toList(), SignatureAlgorithmListCellRenderer())
                        .bindSignatureAlgorithm(client::tokenEndpointAuthenticationSigningAlgorithm)
                        .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.tokenEndpointAuthenticationSigningAlgorithm.tooltip"))
            }
            row {
                checkBox(SpringSecurityBundle.message("security.authorization.server.client.token.reuseRefreshTokens"))
                        .bindSelected(client.token::reuseRefreshTokens)
                        .gap(RightGap.SMALL)
                contextHelp(SpringSecurityBundle.message("security.authorization.server.client.token.reuseRefreshTokens.tooltip"))
            }
        }
        // The token settings start collapsed, so the dialog opens with only the registration rows
        // showing.
        collapsibleGroup.expanded = false
    }

    private fun Panel.clientRegistration() {
        // Assigned while the grant types row is built. The redirect URI validator reads it later,
        // at apply time, when it is already set.
        lateinit var grantTypesField: ItemsTextField
        row(SpringSecurityBundle.title("security.authorization.server.client.registration.clientName")) {
            textField().bindText(client::name)
                    .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.registration.clientName.tooltip"))
                    .mandatory()
                    .align(AlignX.FILL)
                    .applyToComponent {
                        // Keep the parent's client list in sync with the edited name
                        this.document.addDocumentListener(object : DocumentListener {
                            // Each keystroke applies the entire panel, not just the name. Pending
                            // edits in other fields therefore also reach the client before the
                            // parent redraws its list.
                            override fun insertUpdate(e: DocumentEvent) {
                                panel.apply()
                                parentConfigurable?.refreshClientsList()
                            }

                            override fun removeUpdate(e: DocumentEvent) {
                                panel.apply()
                                parentConfigurable?.refreshClientsList()
                            }

                            override fun changedUpdate(e: DocumentEvent) {
                                panel.apply()
                                parentConfigurable?.refreshClientsList()
                            }

                        })
                    }
                    .validationOnApply {
                        // Only a different client with the same name is an error; finding this
                        // client itself is allowed. Without a parent, the lookup gives null and
                        // the name always passes.
                        val existsClient = parentConfigurable?.findClient(it.text)
                        if (existsClient != null && existsClient != client) {
                            error(SpringSecurityBundle.title("security.authorization.server.client.registration.clientName.alreadyDefined"))
                        } else {
                            null
                        }
                    }
        }
        row(SpringSecurityBundle.title("security.authorization.server.client.registration.clientId")) {
            textField().bindText(client.registration::clientId)
                    .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.registration.clientId.tooltip"))
                    .mandatory()
                    .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.authorization.server.client.registration.clientSecret")) {
            cell(ExtendableTextField())
                    .bindText(client.registration::clientSecret)
                    .applyToComponent {
                        UiUtils.addExtension(
                                this, AllIcons.Actions.Refresh, AllIcons.Actions.Refresh,
                                SpringSecurityBundle.message("security.authorization.server.client.registration.clientSecret.generate")
                        ) {
                            // Flush pending edits into the client first, so the model holds values
                            // typed into other fields but not yet applied.
                            panel.apply()
                            // Generates 30 letters and digits drawn from a SecureRandom source.
                            client.registration.clientSecret = RandomStringUtils.random(30, 0, 0, true, true, null, SecureRandom())
                            // Push the new secret from the model into the text field; without it
                            // the field would keep showing the old value.
                            text = client.registration.clientSecret
                        }
                    }
                    .align(AlignX.FILL)
                    .resizableColumn()
            // Shares the row with the secret field, which takes the remaining width through
            // resizableColumn.
            checkBox(SpringSecurityBundle.message("security.authorization.server.client.registration.encodeSecret"))
                    .bindSelected(client.registration::encodeSecret)
        }
        row(SpringSecurityBundle.title("security.authorization.server.client.registration.clientAuthenticationMethods")) {
            cell(
                    createCommaSeparatedField(SpringSecurityBundle.message("security.authorization.server.client.registration.clientAuthenticationMethods")) {
                        // The field offers the string values of every ClientAuthenticationMethod
                        // as choices.
                        ClientAuthenticationMethod.values().map {
                            it.value
                        }
                    }
            )
                    .bindStringItemsSet(client.registration::clientAuthenticationMethods)
                    .mandatoryItems()
                    .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.registration.clientAuthenticationMethods.tooltip"))
                    .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.authorization.server.client.registration.authorizationGrantTypes")) {
            cell(
                    createCommaSeparatedField(SpringSecurityBundle.message("security.authorization.server.client.registration.authorizationGrantTypes")) {
                        // The field offers the string values of every AuthorizationGrantType as
                        // choices.
                        AuthorizationGrantType.values().map {
                            it.value
                        }
                    }
            )
                    .bindStringItemsSet(client.registration::authorizationGrantTypes)
                    .applyToComponent { grantTypesField = this }
                    .mandatoryItems()
                    .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.registration.authorizationGrantTypes.tooltip"))
                    .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.authorization.server.client.registration.scopes")) {
            textField().bindStringSet(client.registration::scopes)
                    .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.registration.scopes.tooltip"))
                    .comment(MainResourceBundle.message("comma.separated.list"))
                    .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.authorization.server.client.registration.redirectUris")) {
            cell(UrlBrowseTextField(project, true)).bindUrls(client.registration::redirectUris)
                    .validationOnApply {
                        // Reads the grant types field's current text, not the model, so the check
                        // reflects edits not yet applied. Redirect URIs are required only when the
                        // authorization code grant is listed and this field is enabled and
                        // visible; otherwise any value passes.
                        if (grantTypesField.text.toNotBlankSet().contains(AuthorizationGrantType.AUTHORIZATION_CODE.value) &&
                                it.isEnabled && it.isVisible && it.text.isBlank()
                        ) {
                            error("Must not be blank")
                        } else {
                            null
                        }
                    }
                    .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.registration.redirectUris.tooltip"))
                    .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.authorization.server.client.registration.postLogoutRedirectUris")) {
            cell(UrlBrowseTextField(project, true)).bindUrls(client.registration::postLogoutRedirectUris)
                    .withTooltip(SpringSecurityBundle.message("security.authorization.server.client.registration.postLogoutRedirectUris.tooltip"))
                    .align(AlignX.FILL)
        }

        row {
            checkBox(SpringSecurityBundle.message("security.authorization.server.client.requireProofKey"))
                    .bindSelected(client::requireProofKey)
                    .gap(RightGap.SMALL)
            contextHelp(SpringSecurityBundle.message("security.authorization.server.client.requireProofKey.tooltip"))
        }

        row {
            checkBox(SpringSecurityBundle.message("security.authorization.server.client.requireAuthorizationConsent"))
                    .bindSelected(client::requireAuthorizationConsent)
                    .gap(RightGap.SMALL)
            contextHelp(SpringSecurityBundle.message("security.authorization.server.client.requireAuthorizationConsent.tooltip"))
        }
    }

    /**
     * New clients start with the name "client".
     */
    override fun buildInitialModel(): OauthAuthorizationServerModel.Client =
            OauthAuthorizationServerModel.Client("client")

    /**
     * Applies the panel first so the returned client carries every edit; it is the same instance,
     * not a copy.
     */
    override val model get() = client.also { apply() }

    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    /**
     * Writes all bound fields into client. bindIntValue's setter may also clear invalid numeric
     * text here.
     */
    override fun apply() {
        panel.apply()
    }

    override fun panel(): DialogPanel {
        return panel
    }

    /**
     * Parses text into a list of trimmed, non-blank parts; duplicates are kept. The list is
     * written back joined with ", ". computeValues supplies the choices offered to the field.
     */
    private fun createCommaSeparatedField(popupTitle: String, computeValues: () -> List<String>): ItemsTextField {
        return ItemsTextField.create(
                textToValue = { text -> text.split(",").mapNotNull { it.trim().nullize() } },
                valueToText = { value -> value.joinToString(", ") },
                popupTitle = popupTitle,
                project = context.project,
                computeValues = computeValues
        )
    }
}
