/*
 * Persists the state of the company-licence offer at application level. The platform serializes
 * this object's public properties to the named XML file and copies saved values back through
 * loadState.
 */
package com.telsaria.ampintellij.licensing

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/** What the licence offers shown to the user keep between runs. */
@State(name = "AmplicodeLicensingConfig", storages = [Storage("amplicode-licensing.xml")])
class LicensingConfigState : PersistentStateComponent<LicensingConfigState> {
    /** The offer of a company licence in the editor; off for good once the user hides it. */
    var companyLicenseOfferNotificationPanelEnabled: Boolean = true

    /** When the user last closed that offer (epoch millis). */
    var companyLicenseOfferNotificationPanelLastShownTime: Long = 0

    /**
     * The component is its own state, so its public var properties are what gets saved.
     */
    override fun getState(): LicensingConfigState = this

    /**
     * Copies each saved field. A field that is missing from the file keeps the default of the
     * saved object.
     */
    override fun loadState(state: LicensingConfigState) {
        companyLicenseOfferNotificationPanelEnabled = state.companyLicenseOfferNotificationPanelEnabled
        companyLicenseOfferNotificationPanelLastShownTime = state.companyLicenseOfferNotificationPanelLastShownTime
    }

    companion object {
        /**
         * Looked up as an application-wide service, so every project shares one instance.
         */
        @JvmStatic
        fun getInstance(): LicensingConfigState =
            ApplicationManager.getApplication().getService(LicensingConfigState::class.java)
    }
}
