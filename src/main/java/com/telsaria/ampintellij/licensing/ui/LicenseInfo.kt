package com.telsaria.ampintellij.licensing.ui

import java.util.Date

/** The content of a licence: its kind, its state, its session id, its owner and when it ends. */
data class LicenseInfo(
    val type: LicenseType,
    val state: LicenseStatisticState,
    val sid: String?,
    val ownerName: String?,
    val ownerCompany: String?,
    val endDate: Date,
)

/** The kinds of licence. */
enum class LicenseType { Trial, Subscription }

/** The states a licence is reported in. */
enum class LicenseStatisticState { ACTIVE, EXPIRED, BANNED, LOCAL_LIMITED, SERVER_LIMITED }
