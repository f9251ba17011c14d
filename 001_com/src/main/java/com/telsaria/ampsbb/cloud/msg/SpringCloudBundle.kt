package com.telsaria.ampsbb.cloud.msg

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle base name for cloud messages.
 */
@NonNls
private const val BUNDLE = "messages.SpringBuddyCloud"
