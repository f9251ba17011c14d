package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.security.SecurityModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.Icon

/**
 * Also Disposable, so the owner of a configurable must dispose it when the dialog closes.
 */
interface SecurityProviderConfigurable<T : SecurityModel> : Configurable, Disposable {
    fun getIcon(): Icon?

    val model: T

    /**
     * May be null when the page has no help topic.
     */
    fun getHelpId(): String?

    /** Greys out the page's settings when the whole section is switched off. */
    fun setDisabled(value: Boolean)

    fun validateAll(): List<ValidationInfo>
}
