/*
 * Builds comparators for the two Hibernate naming strategy properties from the default value the
 * provider reports for each.
 */
package com.telsaria.ampsbb.facet.jpa.hibernate

import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider

class HibernatePropsComparatorFactory(private val defaultPropertiesProvider: HibernateDefaultPropertiesProvider) {

    fun forNamingImplicitStrategy(): Comparator<String> {
        return create("spring.jpa.hibernate.naming.implicit-strategy")
    }

    fun forNamingPhysicalStrategy(): Comparator<String> {
        return create("spring.jpa.hibernate.naming.physical-strategy")
    }

    private fun create(prop: String): Comparator<String> {
        // With no default for the property, plain natural string order is used instead of a
        // DefaultValueToTopComparator.
        val defaultValue = defaultPropertiesProvider.getDefaultValue(prop) ?: return Comparator.naturalOrder()
        return DefaultValueToTopComparator(defaultValue)
    }
}
