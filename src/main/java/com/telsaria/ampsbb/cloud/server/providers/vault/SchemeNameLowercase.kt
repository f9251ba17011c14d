/*
 * Turns a Scheme constant into its lowercase name, as a callable function object.
 */
package com.telsaria.ampsbb.cloud.server.providers.vault

import com.telsaria.ampsbb.cloud.server.providers.vault.VaultCloudConfigModel.Scheme
import java.util.Locale

private object SchemeNameLowercase : (Scheme) -> String {
    /**
     * Locale.ROOT gives the same result under any default locale, Turkish included.
     */
    override fun invoke(scheme: Scheme): String = scheme.name.lowercase(Locale.ROOT)
}
