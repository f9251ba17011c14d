/*
 * String constants naming OAuth token-refresh form fields and the HTTP authorization header.
 */
package com.telsaria.ampintellij.http

internal const val grant_type = "grant_type"
internal const val refresh_token = "refresh_token"
internal const val Authorization = "Authorization"
