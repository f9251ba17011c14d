@file:JvmName("S3SettingsPropertyProviderKt")

package com.telsaria.ampintellij.terraform.backends.s3

import com.telsaria.ampdepl.util.PropertyValue

/**
 * The provider and key entries come first and props are spread after them. With linkedMapOf a
 * later pair replaces an earlier one, so a props entry named "provider" or "key" overrides them.
 */
fun s3SettingProperty(propKey: String, provider: S3SettingsProviderEPBean, props: Map<String, String>): PropertyValue {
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
