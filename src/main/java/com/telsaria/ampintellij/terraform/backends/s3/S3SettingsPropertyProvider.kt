/*
 * Resolves S3 backend settings on demand from a PropertyValue whose parameters name a provider,
 * name the setting wanted under "key", and carry that provider's own settings. getValue finds the
 * registered provider by id and delegates to the getter for that setting. The top-level helpers
 * build such values, so the id and key names must stay in step with the constants here.
 */
package com.telsaria.ampintellij.terraform.backends.s3

import com.telsaria.ampdepl.util.PropertyValue
import com.telsaria.ampdepl.util.PropertyValueProvider

class S3SettingsPropertyProvider : PropertyValueProvider {
    companion object {
        const val ID = "tf-backend-s3"
        const val PROVIDER_PROP = "provider"
        const val PROP_NAME = "key"
        const val ACCESS_KEY = "accessKeyId"
        const val SECRET_KEY = "secretKey"
        const val REGION = "region"
        const val ENDPOINT_URL = "endpoint"
    }

    /**
     * Returns null at the first failed step: no provider parameter, no registered bean with that
     * id, no instance, or a key outside the four known names. Example: parameters {provider=p,
     * key=region, s3_region=r} reach p's getRegion with the full map, which a Base provider
     * answers with r.
     */
    override fun getValue(value: PropertyValue): String? {
        val s3ProviderId = value.parameters[PROVIDER_PROP]
            ?: return null
        val bean = S3SettingsProviderEPBean.findById(s3ProviderId)
            ?: return null
        val s3Provider = bean.instance
            ?: return null
        when (value.parameters[PROP_NAME]) {
            ACCESS_KEY -> return s3Provider.getAccessKeyId(value.parameters)
            SECRET_KEY -> return s3Provider.getSecretKey(value.parameters)
            REGION -> return s3Provider.getRegion(value.parameters)
            ENDPOINT_URL -> return s3Provider.getUrl(value.parameters)
        }
        return null
    }
}

fun s3SettingProperty(propKey: String, provider: S3SettingsProviderEPBean, props: Map<String, String>): PropertyValue {
    // Provider and key go in first and props follow, so a props entry named "provider" or "key"
    // replaces those values, because a later pair wins in linkedMapOf.
    return PropertyValue(S3SettingsPropertyProvider.ID, linkedMapOf(
        S3SettingsPropertyProvider.PROVIDER_PROP to provider.id,
        S3SettingsPropertyProvider.PROP_NAME to propKey,
        *props.toList().toTypedArray()
    ))
}

fun s3AccessKeyProperty(provider: S3SettingsProviderEPBean, props: Map<String, String>): PropertyValue {
    return s3SettingProperty(S3SettingsPropertyProvider.ACCESS_KEY, provider, props)
}

fun s3SecretKeyProperty(provider: S3SettingsProviderEPBean, props: Map<String, String>): PropertyValue {
    return s3SettingProperty(S3SettingsPropertyProvider.SECRET_KEY, provider, props)
}

fun s3RegionProperty(provider: S3SettingsProviderEPBean, props: Map<String, String>): PropertyValue {
    return s3SettingProperty(S3SettingsPropertyProvider.REGION, provider, props)
}
