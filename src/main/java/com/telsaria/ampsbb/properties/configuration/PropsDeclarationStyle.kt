/*
 * Enumerates the three ways a new properties class can be registered; the constants carry no data
 * of their own.
 */
package com.telsaria.ampsbb.properties.configuration

/**
 * How a new @ConfigurationProperties class is registered: found by @ConfigurationPropertiesScan,
 * listed in @EnableConfigurationProperties, or made a bean by @Component on the class itself. The
 * names are stored in the settings, so they must not change.
 */
enum class PropsDeclarationStyle {
    ConfigurationPropertiesScan,
    EnableConfigurationProperties,
    ComponentAnnotation;
}
