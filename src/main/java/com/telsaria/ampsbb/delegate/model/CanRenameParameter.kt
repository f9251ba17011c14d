/*
 * Maps an original parameter name to a replacement name, which may be null.
 */
package com.telsaria.ampsbb.delegate.model

interface CanRenameParameter {

    fun parameterName(originalName: String): String?
}
