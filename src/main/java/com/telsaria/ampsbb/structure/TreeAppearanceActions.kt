/*
 * Shortcut to the live settings state of the application-wide manager.
 */
package com.telsaria.ampsbb.structure

internal val springTreeSettings: SpringTreeSettingsManager.State
    get() = SpringTreeSettingsManager.instance.state
