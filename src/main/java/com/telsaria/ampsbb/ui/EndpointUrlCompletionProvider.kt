/*
 * Offers each endpoint's fullUrl() as a string completion variant, computed once when the provider
 * is built.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.ui.TextFieldWithAutoCompletion

class EndpointUrlCompletionProvider(endpoints: Iterable<EndpointInfo>)
    : TextFieldWithAutoCompletion.StringsCompletionProvider(endpoints.map { it.fullUrl() }, null)
