/*
 * ApiException subtype that takes an explicit, nullable message and cause.
 */
package com.telsaria.ampintellij.util

class ApiJsonException(message: String?, cause: Throwable?) : ApiException(message, cause)
