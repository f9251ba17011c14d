/*
 * Sealed family of unchecked exceptions: a singleton whose message says no SpringBootApplication
 * class was found, and a class carrying a caller-supplied message.
 */
package com.telsaria.ampsbb.properties.configuration

sealed class ConfigurationPropertiesCreatorException() : RuntimeException() {
    object NoSpringBootApplicationClass : ConfigurationPropertiesCreatorException() {
        override val message: String = "Required @SpringBootApplication class is not found"
    }

    class SomethingWentWrong(override val message: String) : ConfigurationPropertiesCreatorException()
}
