/*
 * Persisted state of the Spring Boot run configuration: the JVM main-method options plus a stored
 * list of profile names.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.execution.application.JvmMainMethodRunConfigurationOptions

class SpringBootRunConfigurationOptions : JvmMainMethodRunConfigurationOptions(), PgKeepClassMembers {
    var profiles by list<String>()
}
