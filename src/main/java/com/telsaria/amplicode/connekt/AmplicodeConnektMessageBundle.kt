package com.telsaria.amplicode.connekt

import org.jetbrains.annotations.NonNls

/**
 * Resource path of the message bundle used for this integration's texts.
 */
@NonNls
const val BUNDLE = "messages.AmplicodeConnectktBundle"
