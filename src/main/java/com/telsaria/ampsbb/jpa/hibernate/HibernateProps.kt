/*
 * Holds Spring property keys built from one private prefix. They are compile-time constants, so
 * they can serve directly as when branches.
 */
package com.telsaria.ampsbb.jpa.hibernate

object HibernateProps {

    private const val HIBERNATE_PREFIX = "spring.jpa.hibernate"
    const val USE_NEW_ID_GENERATOR_MAPPINGS = "${HIBERNATE_PREFIX}.use-new-id-generator-mappings"
    const val AUTO_DDL = "${HIBERNATE_PREFIX}.ddl-auto"

    const val NAMING_IMPLICIT_STRATEGY = "${HIBERNATE_PREFIX}.naming.implicit-strategy"

    const val NAMING_PHYSICAL_STRATEGY = "${HIBERNATE_PREFIX}.naming.physical-strategy"
}
