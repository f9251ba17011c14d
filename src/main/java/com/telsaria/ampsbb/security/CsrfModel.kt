/*
 * Holds CSRF settings: ignored matcher patterns, plus optional bean models for the token
 * repository, the protection matcher and the session authentication strategy.
 */
package com.telsaria.ampsbb.security

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel

class CsrfModel(
  disabled: Boolean = false,
  var ignoringMatchers: List<String> = emptyList(),
  var csrfTokenRepository: BeanCreatorModel? = null,
  var requireCsrfProtectionMatcher: BeanCreatorModel? = null,
  var sessionAuthenticationStrategy: BeanCreatorModel? = null,
) : SecurityModel(disabled)
