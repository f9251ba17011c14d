/*
 * Shows the four LdapAuthoritiesSelector choices as a radio-button group, with each label looked
 * up in SpringSecurityBundle by its own message key.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.userstorage.LdapAuthoritiesSelector

internal class LdapAuthoritiesSelectorRadioButtonGroup :
    EnumRadioButtonGroup<LdapAuthoritiesSelector>(LdapAuthoritiesSelector::class.java) {

    /**
     * The when is an expression over the enum, so it must list every constant; adding one to
     * LdapAuthoritiesSelector stops compilation here until it gets a label. A null selection gives
     * an empty string.
     */
    override fun renderItem(item: LdapAuthoritiesSelector?) = when (item) {
        null -> ""
        LdapAuthoritiesSelector.NO_AUTHORITIES -> SpringSecurityBundle.message("security.ldap.authoritiesSelector.noAuthorities")
        LdapAuthoritiesSelector.GROUP -> SpringSecurityBundle.message("security.ldap.authoritiesSelector.group")
        LdapAuthoritiesSelector.GROUP_WITH_HIERARCHY -> SpringSecurityBundle.message("security.ldap.authoritiesSelector.groupWithHierarchy")
        LdapAuthoritiesSelector.CUSTOM -> SpringSecurityBundle.message("security.ldap.authoritiesSelector.custom")
    }
}
