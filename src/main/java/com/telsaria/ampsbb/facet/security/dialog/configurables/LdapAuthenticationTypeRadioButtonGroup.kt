/*
 * Shows the LdapAuthenticationType constants as a radio-button group, with each choice's label
 * taken from SpringSecurityBundle.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationType

internal class LdapAuthenticationTypeRadioButtonGroup :
    EnumRadioButtonGroup<LdapAuthenticationType>(LdapAuthenticationType::class.java) {

    /**
     * The when covers null and both constants, so a new constant will not compile until it gets a
     * label. Null gives an empty label.
     */
    override fun renderItem(item: LdapAuthenticationType?) = when (item) {
        null -> ""
        LdapAuthenticationType.BIND -> SpringSecurityBundle.message("security.ldap.authentication.bind")
        LdapAuthenticationType.PASSWORD -> SpringSecurityBundle.message("security.ldap.authentication.password")
    }
}
