/*
 * ApiException subtype with a nullable message and a cause that defaults to null.
 */
package com.telsaria.ampintellij.util

class AuthenticationException(message: String?, cause: Throwable? = null) : ApiException(message, cause)
