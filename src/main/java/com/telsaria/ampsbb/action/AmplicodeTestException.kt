/*
 * Unchecked exception type whose message is always the same fixed text.
 */
package com.telsaria.ampsbb.action

internal class AmplicodeTestException : RuntimeException("Amplicode Test Exception")
