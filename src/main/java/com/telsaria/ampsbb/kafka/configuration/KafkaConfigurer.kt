/*
 * Adds the Spring Kafka dependency to a module's build when it isn't already resolved. After the
 * build system refreshes, it waits until the EnableKafka annotation class is available in the main
 * module. Then it generates the Kafka configuration class inside a write command and navigates to
 * it. The dependency variant is picked per project from KAFKA_DEPENDENCY.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.waitUntilClassAvailable
import com.telsaria.ampsbb.BootVerDepended
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.util.PsiNavigateUtil

class KafkaConfigurer(val model: KafkaConfigurationModel, hModule: HModule) : SpringModuleConfigurer(hModule) {

    override fun doConfigure() {
        val kafkaDependency = KAFKA_DEPENDENCY.byOrDefault(project)

        // Checking resolved dependencies first keeps an existing Kafka dependency from being added
        // a second time.
        if (!buildSystem.hasResolvedDependency(kafkaDependency)) {
            buildSystem.addDependency(kafkaDependency)
        }

        doAfterBuildSystemRefresh {
            // When the module has no main module, the chain stops here and no configuration class
            // is generated.
            hModule.mainModule
                ?.let { waitUntilClassAvailable(it, arrayOf("org.springframework.kafka.annotation.EnableKafka")) }
                ?.onProcessed {
                    // PSI changes must run inside a write command; the name labels the undoable
                    // action.
                    WriteCommandAction.writeCommandAction(project).withName("Create Kafka Configuration").run<Throwable> {
                        val configurationPsiClass = CreateKafkaConfigurationCommand(project).run(model)
                        PsiNavigateUtil.navigate(configurationPsiClass)
                    }
                }
        }
    }

    companion object {
        val KAFKA_DEPENDENCY: BootVerDepended<CandidateDependency> = CandidateDependencies.Spring.kafka
    }
}
