/*
 * Yields one pair into a sequence builder: KC_HEALTH_ENABLED with true wrapped in double quotes.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.intellij.openapi.util.text.StringUtil
import kotlin.sequences.SequenceScope

private suspend fun SequenceScope<Pair<String, String>>.healthEnabledEntries() {
  yield("KC_HEALTH_ENABLED" to StringUtil.wrapWithDoubleQuote("true"))
}
