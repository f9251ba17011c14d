/*
 * Registers the Spring Boot run configuration type with its id, localized name and lazily loaded
 * icon. It creates template configurations and is offered only in projects that
 * HProjectUtils.isSpringBootProject accepts. Util looks up the registered instance by class.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue

class SpringBootRunConfigurationType : SimpleConfigurationType(
        "AmplicodeSpringBootApplication",
        SpringBundle.message("run.configuration.name"),
        null,
        NotNullLazyValue.createValue {
            SpringIcons.RunConfiguration.springRunConfigurationIcon
        }) {

    override fun createTemplateConfiguration(project: Project): SpringBootRunConfiguration {
        // Templates start with an empty name.
        return SpringBootRunConfiguration("", project, this)
    }

    override fun isApplicable(project: Project): Boolean {
        return HProjectUtils.isSpringBootProject(project)
    }

    object Util {
        val type: SpringBootRunConfigurationType
            get() = ConfigurationTypeUtil.findConfigurationType(SpringBootRunConfigurationType::class.java)

        /**
         * SimpleConfigurationType is itself a ConfigurationFactory, so the registered type
         * instance is returned as its own factory.
         */
        val factory: ConfigurationFactory
            get() = ConfigurationTypeUtil.findConfigurationType(SpringBootRunConfigurationType::class.java)
    }
}
