package com.telsaria.ampsbb.msg

import org.jetbrains.annotations.NonNls

/**
 * Base name differs from the file name; keys resolve from SpringBuddyBundle.
 */
@NonNls
private const val BUNDLE = "messages.SpringBuddyBundle"
