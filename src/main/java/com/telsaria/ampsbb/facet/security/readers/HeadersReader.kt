/*
 * Builds a HeaderConfigurationModel for the headers section of an HttpSecurity setup. If the
 * module has no headers configuration, it returns a fresh model marked with source DEFAULT.
 * Otherwise the securityReader block looks at calls under "headers" and sets flags, the frame
 * option, the referrer and permissions policies, and the header writer references.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.header.FrameOptions
import com.telsaria.ampsbb.security.header.HeaderConfigurationModel
import com.telsaria.ampsbb.security.header.RefererPolicy
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class HeadersReader(project: Project) : HttpSecurityReader<HeaderConfigurationModel>(project) {
    override fun readModel(module: Module, configurationClass: UClass?): HeaderConfigurationModel? {
        // The DEFAULT path never enters securityReader, so psiElement and every flag are left as
        // the fresh model sets them.
        if (!isConfiguredInModule(module, "headers")) {
            val model = HeaderConfigurationModel()
            model.source = SecurityModelSource.DEFAULT
            return model
        }

        return securityReader(configurationClass, "headers") {
            // Ends the block with null when headers is not configured here, so none of the reads
            // below run.
            if (!isConfigured())
                return@securityReader null

            val model = HeaderConfigurationModel()
            val headersCall = lastMethodCall()

            model.psiElement = headersCall?.sourcePsi

            // Flags are only ever switched to true; a missing call leaves whatever default the
            // model starts with.
            if (lastMethodCall("disable") != null)
                model.disabled = true
            if (lastMethodCall("defaultsDisabled") != null)
                model.disableDefaults = true
            if (lastMethodCall("contentTypeOptions") != null)
                model.contentTypeOptions = true
            if (lastMethodCall("xssProtection") != null)
                model.xssProtection = true
            if (lastMethodCall("cacheControl") != null)
                model.cacheControl = true
            if (lastMethodCall("httpStrictTransportSecurity") != null)
                model.hsts = true

            // Each FrameOptions value is tested in declaration order and a later match overwrites
            // an earlier one, so the last matching enum value wins, not the last call in the
            // source.
            for (frameOptions in FrameOptions.values()) {
                if (lastMethodCall("frameOptions", frameOptions.method) != null)
                    model.frameOptions = frameOptions
            }

            readString("referrerPolicy") { _, value ->
                RefererPolicy.values()
                    .firstOrNull { it.enumString() == value }
                    ?.let { model.refererPolicy = it }
            }

            // Runs after the direct referrerPolicy read, so a match here overwrites one found
            // above; a string that equals no enumString() leaves refererPolicy untouched.
            readString("referrerPolicy", "policy") { _, value ->
                RefererPolicy.values()
                    .firstOrNull { it.enumString() == value }
                    ?.let { model.refererPolicy = it }
            }

            readString("permissionsPolicy", "policy") { _, policy -> model.permissionPolicy = policy }

            // Only the second element of each pair is kept, wrapped as an OldValue.
            readReferences("addHeaderWriter") { list ->
                model.headerWriters = list.map { BeanCreatorModel.OldValue(it.second) }
            }
            model
        }
    }
}
