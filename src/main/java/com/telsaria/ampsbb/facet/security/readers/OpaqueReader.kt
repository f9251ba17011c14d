/*
 * Builds an opaque-token resource-server model by first copying the introspection URI, client id
 * and secret from the module's properties. It then reads the `oauth2ResourceServer` /
 * `opaqueToken` block of the configuration class for bean references. When that block is not
 * reported as configured, the result is null, so property values alone never produce a model.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.opaque.OpaqueModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class OpaqueReader(project: Project) : HttpSecurityReader<OpaqueModel>(project) {
    override fun readModel(module: Module, configurationClass: UClass?): OpaqueModel? {
        val model = OpaqueModel()

        propertySource(module)?.let { source ->
            source.getPropertyValue("spring.security.oauth2.resourceserver.opaque-token.introspection-uri")?.let {
                model.introspectionUri = it
            }
            source.getPropertyValue("spring.security.oauth2.resourceserver.opaque-token.client-id")?.let {
                model.clientId = it
            }
            source.getPropertyValue("spring.security.oauth2.resourceserver.opaque-token.client-secret")?.let {
                model.clientSecret = it
            }
        }

        return securityReader(configurationClass, "oauth2ResourceServer", "opaqueToken") {
            if (!isConfigured()) {
                return@securityReader null
            }
            // Anchors the model at the last call in the chain.
            model.psiElement = lastMethodCall()?.sourcePsi

            // Bean references found in the configuration are recorded by name as `OldValue`
            // entries.
            readReference("authenticationManager") { _, beanName ->
                model.authenticationManager = BeanCreatorModel.OldValue(beanName)
            }
            readReference("introspector") { _, beanName ->
                model.introspector = BeanCreatorModel.OldValue(beanName)
            }

            model
        }
    }
}
