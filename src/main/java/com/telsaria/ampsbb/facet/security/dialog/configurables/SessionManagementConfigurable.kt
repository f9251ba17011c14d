/*
 * Builds the editing form for a security configuration's session-management settings and turns the
 * form back into a SessionManagementModel. Each model field has its own property from graph,
 * seeded from initialModel. Each property is bound to a control in panel, and the model getter
 * reads all of them again on every access. Rows for settings that depend on a session limit are
 * enabled only while the maximum-sessions text is non-blank. Both validation and the displayed
 * component come from the single panel instance.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.configurables.items.SessionCreationPolicyListCellRenderer
import com.telsaria.ampsbb.facet.security.dialog.configurables.items.SessionFixationListCellRenderer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.session.SessionCreationPolicy
import com.telsaria.ampsbb.security.session.SessionFixation
import com.telsaria.ampsbb.security.session.SessionManagementModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.UrlBrowseTextField
import com.telsaria.ampsbb.util.intValidation
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

import javax.swing.JComponent

/**
 * initModel is optional and is handed unchanged to the superclass together with the context and
 * presentation.
 */
class SessionManagementConfigurable(
  context: SecurityConfigurationContext,
  presentation: ConfigurationPresentation,
  initModel: ((SessionManagementModel) -> Unit)? = null
) : SimpleSecurityProviderConfigurable<SessionManagementModel>(context, presentation, initModel) {

  /**
   * The blank starting state for this form: both flags and disabled are false, and every optional
   * URL, enum, count and bean reference is null.
   */
  override fun buildInitialModel() = SessionManagementModel(
    disabled = false,
    sessionFixation = null,
    invalidSessionUrl = null,
    sessionCreationPolicy = null,
    enableSessionUrlRewriting = false,
    authErrorUrl = null,
    maximumSessions = null,
    maximumSessionsPreventsLogin = false,
    expiredUrl = null,
    expiredSessionStrategy = null,
    sessionRegistry = null,
    sessionAuthenticationStrategy = null,
    invalidSessionStrategy = null,
    sessionFailureHandler = null,
  )

  /**
   * Each property's value comes from the matching field of initialModel through an initializer
   * lambda, so the fields themselves hold no copies of model values.
   */
  private val sessionFixation = graph.lazyProperty { initialModel.sessionFixation }
  private val invalidSessionUrl = graph.lazyProperty { initialModel.invalidSessionUrl }
  private val enableSessionUrlRewriting = graph.lazyProperty { initialModel.enableSessionUrlRewriting }
  private val sessionCreationPolicy = graph.lazyProperty { initialModel.sessionCreationPolicy }
  private val authErrorUrl = graph.lazyProperty { initialModel.authErrorUrl }
  /**
   * The limit is held as text so it can be bound to a plain text field; a null limit becomes an
   * empty string, and a limit of 5 becomes "5".
   */
  private val maximumSessions = graph.lazyProperty { initialModel.maximumSessions?.toString() ?: ""}
  private val maximumSessionsPreventsLogin = graph.lazyProperty { initialModel.maximumSessionsPreventsLogin }
  private val expiredUrl = graph.lazyProperty { initialModel.expiredUrl }

  /**
   * These bean-reference properties back the lookup fields further down, four of which sit in the
   * collapsible advanced group.
   */
  private val expiredSessionStrategy = graph.lazyProperty { initialModel.expiredSessionStrategy }
  private val sessionRegistry = graph.lazyProperty { initialModel.sessionRegistry }
  private val sessionAuthenticationStrategy = graph.lazyProperty { initialModel.sessionAuthenticationStrategy }
  private val invalidSessionStrategy = graph.lazyProperty { initialModel.invalidSessionStrategy }
  private val sessionFailureHandler = graph.lazyProperty { initialModel.sessionFailureHandler }

  /**
   * A new model is assembled on every read, so it always reflects the current control values. The
   * session limit is parsed back leniently: "" or "   " gives null, " 12 " is trimmed to 12, and
   * "abc" gives null through toIntOrNull.
   */
  override val model get() = SessionManagementModel(
    disabled = disabled.get(),
    sessionFixation = sessionFixation.get(),
    invalidSessionUrl = invalidSessionUrl.get(),
    sessionCreationPolicy = sessionCreationPolicy.get(),
    enableSessionUrlRewriting = enableSessionUrlRewriting.get(),
    authErrorUrl = authErrorUrl.get(),
    maximumSessions = maximumSessions.get().takeIf { it.isNotBlank() }?.trim()?.toIntOrNull(),
    maximumSessionsPreventsLogin = maximumSessionsPreventsLogin.get(),
    expiredUrl = expiredUrl.get(),
    expiredSessionStrategy = expiredSessionStrategy.get(),
    sessionRegistry = sessionRegistry.get(),
    sessionAuthenticationStrategy = sessionAuthenticationStrategy.get(),
    invalidSessionStrategy = invalidSessionStrategy.get(),
    sessionFailureHandler = sessionFailureHandler.get(),
  )

  /**
   * The panel is built once with this configurable as owner; validateAll and createComponent below
   * both use this same instance.
   */
  val panel = panelWithValidators(this) {

    row {
      // The disable checkbox is bound to the disabled property defined in the superclass, which
      // the model getter also reads.
      checkBox(SpringSecurityBundle.message("security.disable.title"))
        .bindSelected(disabled)
      contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))
    }
    separator()

    row(SpringSecurityBundle.title("security.session.session-fixation.title")) {
      // The combo box offers every SessionFixation constant, while the bound property may still
      // hold null from the initial model.
      comboBox(SessionFixation.values().toList(), SessionFixationListCellRenderer())
        .bindItem(sessionFixation)
        .withTooltip(SpringSecurityBundle.message("security.header.session-fixation.tooltip"))
        .align(AlignX.FILL)
    }

    row(SpringSecurityBundle.title("security.session.invalid-session-url.title")) {
      // Each URL row creates its own UrlBrowseTextField for the context's project, so no two rows
      // share a component.
      cell(UrlBrowseTextField(context.project))
        .bindText(invalidSessionUrl)
        .withTooltip(SpringSecurityBundle.message("security.session.invalid-session-url.tooltip"))
        .align(AlignX.FILL)
    }

    row(SpringSecurityBundle.title("security.session.session-creation-policy.title")) {
      // This combo box is built like the session-fixation one, but over all SessionCreationPolicy
      // constants.
      comboBox(SessionCreationPolicy.values().toList(), SessionCreationPolicyListCellRenderer())
        .bindItem(sessionCreationPolicy)
        .withTooltip(SpringSecurityBundle.message("security.header.session-creation-policy.tooltip"))
        .align(AlignX.FILL)
    }

    row(SpringSecurityBundle.title("security.session.auth-error-url.title")) {
      cell(UrlBrowseTextField(context.project))
        .bindText(authErrorUrl)
        .withTooltip(SpringSecurityBundle.message("security.session.auth-error-url.tooltip"))
        .align(AlignX.FILL)
    }

    row(SpringSecurityBundle.title("security.session.enable-session-url-rewriting.title")) {
      // The checkbox has an empty label because the row title already names it.
      checkBox("")
        .bindSelected(enableSessionUrlRewriting)
        .withTooltip(SpringSecurityBundle.message("security.session.enable-session-url-rewriting.tooltip"))
    }

    row(SpringSecurityBundle.title("security.session.maximum-sessions.title")) {
      // intValidation is attached to this text field, which lets non-numeric input be reported
      // through the panel's validators. The model getter still maps such text to null on its own.
      textField()
        .bindText(maximumSessions)
        .withTooltip(SpringSecurityBundle.message("security.session.maximum-sessions.tooltip"))
        .align(AlignX.FILL)
        .intValidation()
    }

    // This row and the next two are enabled only while the limit text is non-blank. The check
    // looks only at blank text, so "abc" also enables them even though the model would then hold a
    // null limit.
    row(SpringSecurityBundle.title("security.session.maximum-sessions-prevents-login.title")) {
      checkBox("")
        .bindSelected(maximumSessionsPreventsLogin)
        .withTooltip(SpringSecurityBundle.message("security.session.maximum-sessions-prevents-login.tooltip"))
    }.enabledAt { maximumSessions.get().isNotBlank() }

    row(SpringSecurityBundle.title("security.session.expired-session-url.title")) {
      cell(UrlBrowseTextField(context.project))
        .bindText(expiredUrl)
        .withTooltip(SpringSecurityBundle.message("security.session.expired-session-url.tooltip"))
        .align(AlignX.FILL)
    }.enabledAt { maximumSessions.get().isNotBlank() }

    row(SpringSecurityBundle.title("security.session.session-registry.title")) {
      // The lookup field gets the module and the fully qualified SessionRegistry type name, and
      // its selection is bound with bindItem rather than as text.
      cell(BeanReferenceLookupField(context.module, "org.springframework.security.core.session.SessionRegistry"))
        .bindItem(sessionRegistry)
        .withTooltip(SpringSecurityBundle.message("security.session.session-registry.tooltip"))
        .align(AlignX.FILL)
    }.enabledAt { maximumSessions.get().isNotBlank() }

    // Of the four rows in the advanced group, only the first depends on the session limit; the
    // other three are always enabled.
    collapsibleGroup(SpringSecurityBundle.message("security.wizard.advanced")) {

      // The expired-session strategy uses the same non-blank limit condition as the registry row
      // above it.
      row(SpringSecurityBundle.title("security.session.expired-session-strategy.title")) {
        cell(
          BeanReferenceLookupField(
            context.module,
            "org.springframework.security.web.session.SessionInformationExpiredStrategy"
          )
        )
          .bindItem(expiredSessionStrategy)
          .withTooltip(SpringSecurityBundle.message("security.session.expired-session-strategy.tooltip"))
          .align(AlignX.FILL)
      }.enabledAt { maximumSessions.get().isNotBlank() }

      // This row and the two below it have no enabledAt condition, so they can be edited whatever
      // the session limit is.
      row(SpringSecurityBundle.title("security.session.session-authentication-strategy.title")) {
        cell(
          BeanReferenceLookupField(
            context.module,
            "org.springframework.security.web.authentication.session.SessionAuthenticationStrategy"
          )
        )
          .bindItem(sessionAuthenticationStrategy)
          .withTooltip(SpringSecurityBundle.message("security.session.session-authentication-strategy.tooltip"))
          .align(AlignX.FILL)
      }

      row(SpringSecurityBundle.title("security.session.invalid-session-strategy.title")) {
        cell(
          BeanReferenceLookupField(
            context.module,
            "org.springframework.security.web.session.InvalidSessionStrategy"
          )
        )
          .bindItem(invalidSessionStrategy)
          .withTooltip(SpringSecurityBundle.message("security.session.invalid-session-strategy.tooltip"))
          .align(AlignX.FILL)
      }

      row(SpringSecurityBundle.title("security.session.session-failure-handler.title")) {
        cell(
          BeanReferenceLookupField(
            context.module,
            "org.springframework.security.web.authentication.AuthenticationFailureHandler"
          )
        )
          .bindItem(sessionFailureHandler)
          .withTooltip(SpringSecurityBundle.message("security.session.session-failure-handler.tooltip"))
          .align(AlignX.FILL)
      }
    }
  }

  /**
   * Validation results come only from the validators registered on panel, including the integer
   * check on the limit field.
   */
  override fun validateAll(): List<ValidationInfo> = panel.validateAll()

  /**
   * The returned component is the stored panel, so calling this repeatedly does not rebuild the
   * form or its bindings.
   */
  override fun createComponent(): JComponent = panel
}
