/*
 * Property reference to ProfileItem.profileName, usable as a getter function over items.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampsbb.settings.configurable.ProfileItem

internal val profileNameProperty = ProfileItem::profileName
