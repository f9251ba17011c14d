/*
 * Serializable base for API response entities whose error fields default to null, so subclasses
 * may omit them.
 */
package com.telsaria.ampintellij.http.response

import java.io.Serializable

abstract class StoreApiResponseEntity(
        error: String? = null,
        error_description: String? = null,
        details: String? = null
) : ErrorDescriptionResponse(error, error_description, details), Serializable
