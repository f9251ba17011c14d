/*
 * Adds nothing to the camel-case conversion; it gives the Spring choice its own type and a shared
 * INSTANCE.
 */
package com.telsaria.ampjpb.liquibase.ns

/**
 * The naming of Spring Boot projects: lower case with words apart by underscores, as
 * CamelCaseToUnderscoresNamingStrategy does.
 */
open class SpringPhysicalNamingStrategy : CamelCaseToUnderscoresNamingStrategy() {
    companion object {
        @JvmField
        val INSTANCE = SpringPhysicalNamingStrategy()
    }
}
