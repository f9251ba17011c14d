/*
 * Builds the wizard step that collects JWT resource-server settings (provider, issuer URI, JWK set
 * URI, or a custom JWK set URI with its property key) and turns them into a JwtModel. Observable
 * properties from the step's graph hold the form state and are bound to the panel's fields. Edits
 * to base URI, realm, AWS region or user pool re-derive the three URI properties through
 * updateJwkSetUri. The provider selection and the JWK set URI type decide which rows are visible.
 * _commit reads the properties and replaces the step's security model with the result.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.ui.buttonsGroup
import com.telsaria.ampintellij.util.swing.any
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.jwt.JwtModel
import com.telsaria.ampsbb.security.jwt.JwkSetUriType
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.layout.and
import javax.swing.JComponent

class JwtAuthenticationStep(wizard: SecurityConfigurationWizard) : SecurityWizardStep(wizard), AuthorizationStep {

  /**
   * The first JwtModel already present in the wizard model, or null; when null every property
   * below starts from its default (KEYCLOAK, empty strings, SPRING).
   */
  private val initialModel = wizard.model.securityModels.filterIsInstance<JwtModel>().firstOrNull()

  private val provider = graph.lazyProperty { initialModel?.provider ?: OauthProvider.KEYCLOAK }
  /**
   * Starts as the existing model's provider name, or empty; it is edited only in the row shown for
   * CUSTOM and is not passed into the committed JwtModel.
   */
  private val providerName = graph.lazyProperty { initialModel?.provider?.name ?: "" }

  /**
   * Each of these four inputs re-runs updateJwkSetUri after every change, so typing in one of them
   * overwrites any hand-edited issuer, JWK set and custom URI values.
   */
  private val baseUri = graph.lazyProperty { "" }.apply { afterChange { updateJwkSetUri() } }
  private val realm = graph.lazyProperty { "" }.apply { afterChange { updateJwkSetUri() } }
  private val awsRegion = graph.lazyProperty { "" }.apply { afterChange { updateJwkSetUri() } }
  private val awsUserPool = graph.lazyProperty { "" }.apply { afterChange { updateJwkSetUri() } }

  private val issuerUri = graph.lazyProperty { initialModel?.issuerUri ?: "" }
  private val jwkSetUri = graph.lazyProperty { initialModel?.jwkSetUri ?: "" }


  /**
   * Default key is the project name plus a fixed suffix, e.g. project "shop" gives
   * "shop.oauth2.resourceserver.jwk-set-uri"; the user may edit it in the CUSTOM rows.
   */
  private val jwkSetCustomUriPropertyKey = graph.lazyProperty { project.name + ".oauth2.resourceserver.jwk-set-uri" }

  /**
   * May be null, in which case the property lookup for jwkSetCustomUri yields nothing and the
   * value falls back to an empty string.
   */
  private val propertySource = PropertiesManager.getInstance(project).getDefaultPropertySource(module)
  // Prefers the URI from the existing model, then the value already present in the default property source
  private val jwkSetCustomUri = graph.lazyProperty {
    initialModel?.jwkSetCustomUri?.takeIf { it.isNotEmpty() } ?: propertySource?.getPropertyValue(jwkSetCustomUriPropertyKey.get()) ?: ""
  }

  private val jwkSetUriType = graph.lazyProperty {
    initialModel?.jwkSetUriType ?: (JwkSetUriType.SPRING)
  }

  private val issuerUriField = JBTextField()
  private val jwkSetUriField = JBTextField()
  private val jwkSetCustomUriField = JBTextField()

  /**
   * Only these three providers are offered in the combo box.
   */
  private val jwtProviders = listOf(
      OauthProvider.KEYCLOAK,
      OauthProvider.AWS_COGNITO,
      OauthProvider.CUSTOM
  )


  /**
   * Sets the placeholder text of both JWK set fields to the provider's default jwkSetUri, or to
   * empty text when getDefaultModel returns null for that provider.
   */
  private fun updateEmptyProviderSpecificEmptyTexts(provider: OauthProvider) {
    val defaultProvider = DefaultOauthProviderModels.getDefaultModel(provider)
    val newValue = defaultProvider?.jwkSetUri ?: ""
    UiUtils.setEmptyState(jwkSetUriField, newValue)
    UiUtils.setEmptyState(jwkSetCustomUriField, newValue)
  }


  // Derives Keycloak issuer and JWK set URIs from base URI and realm; AWS Cognito values override them
  private fun updateJwkSetUri() {
    // Skipped only when both inputs are blank; one filled input is enough, e.g. base "host/" and
    // realm "demo" give issuer "host/realms/demo", while an empty base with realm "demo" gives
    // "/realms/demo".
    if (!(baseUri.get().isBlank() && realm.get().isBlank())) {
      issuerUri.set(baseUri.get().removeSuffix("/") + "/realms/" + realm.get().removeSuffix("/"))
      jwkSetUri.set(baseUri.get().removeSuffix("/") + "/realms/" + realm.get() + "/protocol/openid-connect/certs")
      jwkSetCustomUri.set(baseUri.get().removeSuffix("/") + "/realms/" + realm.get() + "/protocol/openid-connect/certs")
    }

    if (provider.get() == OauthProvider.AWS_COGNITO) updateAwsJwkSetUri()
  }

  private fun updateAwsJwkSetUri() {
    // Both blank leaves the URIs untouched; if only one is filled its segment is still used and
    // the other stays empty in the URI.
    if (awsRegion.get().isBlank() && awsUserPool.get().isBlank()) return

    // For region "r" and pool "p" the issuer ends in ".r.amazonaws.com/p", and the JWK set URIs
    // add "/.well-known/jwks.json" after that.
    issuerUri.set("https://cognito-idp." + awsRegion.get() + ".amazonaws.com/" + awsUserPool.get())
    jwkSetUri.set("https://cognito-idp." + awsRegion.get() + ".amazonaws.com/" + awsUserPool.get() + "/.well-known/jwks.json")
    jwkSetCustomUri.set("https://cognito-idp." + awsRegion.get() + ".amazonaws.com/" + awsUserPool.get() + "/.well-known/jwks.json")
  }

  protected val panel: DialogPanel = panelWithValidators(this) {
    // Runs before the rows are built so the placeholders match the initial provider; with the
    // empty starting values of the four inputs, updateJwkSetUri changes nothing, so URIs loaded
    // from initialModel stay as they were.
    updateEmptyProviderSpecificEmptyTexts(provider.get())
    updateJwkSetUri()

    row(SpringSecurityBundle.title("oauth.provider.title")) {
      comboBox(CollectionComboBoxModel(jwtProviders), OauthProviderRenderer()).bindItem(provider).withTooltip(SpringSecurityBundle.message("oauth.provider.tooltip")).withComment(SpringSecurityBundle.message("oauth.provider.comment"))
          .applyToComponent {
            addItemListener {
              // Reads the combo's current item instead of the event's item, so every item event
              // refreshes the placeholders for the provider that is now selected.
              updateEmptyProviderSpecificEmptyTexts((it.itemSelectable as ComboBox<OauthProvider>).item)
            }
          }.align(AlignX.FILL).mandatory()
    }

    // visibleFor ties each of these rows to the current provider: provider name for CUSTOM, base
    // URI and realm for KEYCLOAK, region and user pool for AWS_COGNITO.
    visibleFor(row(SpringSecurityBundle.title("oauth.registration.provider-name.title")) {
      textField().bindText(providerName).withTooltip(SpringSecurityBundle.message("oauth.registration.provider-name.tooltip")).withComment(SpringSecurityBundle.message("oauth.registration.provider-name.comment")).align(AlignX.FILL).mandatory()
    }, OauthProvider.CUSTOM)

    visibleFor(row(SpringSecurityBundle.title("oauth.registration.base-uri.title")) {
      textField().bindText(baseUri).withTooltip(SpringSecurityBundle.message("oauth.registration.base-uri.tooltip")).withComment(SpringSecurityBundle.message("oauth.registration.base-uri.comment"))
          .align(AlignX.FILL)
    }, OauthProvider.KEYCLOAK)

    visibleFor(row(SpringSecurityBundle.title("oauth.registration.realm.title")) {
      textField().bindText(realm).withTooltip(SpringSecurityBundle.message("oauth.registration.realm.tooltip")).withComment(SpringSecurityBundle.message("oauth.registration.realm.comment")).align(AlignX.FILL)
    }, OauthProvider.KEYCLOAK)

    visibleFor(row(SpringSecurityBundle.title("oauth.registration.aws-region.title")) {
      textField().bindText(awsRegion).withTooltip(SpringSecurityBundle.message("oauth.registration.aws-region.tooltip")).withComment(SpringSecurityBundle.message("oauth.registration.aws-region.comment")).align(AlignX.FILL)
    }, OauthProvider.AWS_COGNITO)

    visibleFor(row(SpringSecurityBundle.title("oauth.registration.aws-user-pool.title")) {
      textField().bindText(awsUserPool).withTooltip(SpringSecurityBundle.message("oauth.registration.aws-user-pool.tooltip")).withComment(SpringSecurityBundle.message("oauth.registration.aws-user-pool.tooltip")).align(AlignX.FILL)
    }, OauthProvider.AWS_COGNITO)


    // The selected JWK set URI type drives the next four rows: SPRING shows the issuer and JWK set
    // URI rows, CUSTOM shows the property key and custom URI rows, each also gated by a provider
    // check through any.
    val jwkSetUriButtonGroup = buttonsGroup(SpringSecurityBundle.title("oauth.provider.jwk-set-uri-type.title"), null,
        JwkSetUriType.values(), JwkSetUriType::title)
        .bindSelected(jwkSetUriType)


    row(SpringSecurityBundle.title("oauth.provider.issuer-uri.title")) {
      cell(issuerUriField).bindText(issuerUri).withTooltip(SpringSecurityBundle.message("oauth.provider.issuer-uri.tooltip")).withComment(SpringSecurityBundle.message("oauth.provider.issuer-uri.comment")).mandatory().align(AlignX.FILL)
    }.visibleIf(jwkSetUriButtonGroup.selected(JwkSetUriType.SPRING).and(any(provider,
        OauthProvider.KEYCLOAK, OauthProvider.OKTA, OauthProvider.AWS_COGNITO, OauthProvider.CUSTOM)))


    row(SpringSecurityBundle.title("oauth.provider.jwk-set-uri.title")) {
      cell(jwkSetUriField).bindText(jwkSetUri).withTooltip(SpringSecurityBundle.message("oauth.provider.jwk-set-uri.tooltip")).withComment(SpringSecurityBundle.message("oauth.provider.jwk-set-uri.comment")).mandatory().align(AlignX.FILL)
    }.visibleIf(jwkSetUriButtonGroup.selected(JwkSetUriType.SPRING).and(any(provider,
        OauthProvider.KEYCLOAK, OauthProvider.AWS_COGNITO, OauthProvider.CUSTOM)))


    row(SpringSecurityBundle.title("oauth.provider.jwk-set-custom-uri.property.title")) {
      textField().bindText(jwkSetCustomUriPropertyKey).mandatory().align(AlignX.FILL)
    }.visibleIf(jwkSetUriButtonGroup.selected(JwkSetUriType.CUSTOM).and(any(provider,
        OauthProvider.KEYCLOAK, OauthProvider.AWS_COGNITO, OauthProvider.CUSTOM)))

    row(SpringSecurityBundle.title("oauth.provider.jwk-set-custom-uri.title")) {
      cell(jwkSetCustomUriField).bindText(jwkSetCustomUri).withTooltip(SpringSecurityBundle.message("oauth.provider.jwk-set-uri.tooltip")).withComment(SpringSecurityBundle.message("oauth.provider.jwk-set-uri.comment")).mandatory().align(AlignX.FILL)
    }.visibleIf(jwkSetUriButtonGroup.selected(JwkSetUriType.CUSTOM).and(any(provider,
        OauthProvider.KEYCLOAK, OauthProvider.AWS_COGNITO, OauthProvider.CUSTOM)))
  }

  override fun getComponent(): JComponent = panel

  override val caption: String get() = "OAuth 2.0 / JWT Authentication (stateless)"

  override val helpID: String get() = SpringHelpConstants.SpringDoc.jwt

  /**
   * Errors come from the validators registered on the panel built by panelWithValidators.
   */
  override fun validateAll(): List<ValidationInfo> = panel.validateAll()

  /**
   * cleanupModel runs before the new model is added; all URI values and the key go into the model
   * whichever JWK set URI type is selected, with propertiesRegistered fixed to true.
   */
  override fun _commit(finishChosen: Boolean) {
    cleanupModel()
    val provider = this.provider.get()
    val result = JwtModel(
        issuerUri.get(),
        jwkSetUri.get(),
        jwkSetCustomUriPropertyKey.get(),
        jwkSetCustomUri.get(),
        jwkSetUriType.get(),
        provider = provider,
        propertiesRegistered = true)
    addSecurityModel(result)
  }

  override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent

  /**
   * Registers a predicate on the row that reads the provider property each time it is evaluated,
   * and returns the same row so the call can wrap the row's creation.
   */
  private fun visibleFor(row: Row, vararg providers: OauthProvider): Row {
    row.visibleAt { providers.contains(provider.get()) }
    return row
  }

  private fun hideFor(row: Row, vararg providers: OauthProvider): Row {
    row.visibleAt { !providers.contains(provider.get()) }
    return row
  }
}
