package com.telsaria.ampintellij.yc.client

/**
 * A service account of a Yandex Cloud folder, as the IAM service lists it.
 */
data class YCServiceAccount(val id: String, val name: String)
