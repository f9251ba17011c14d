/*
 * Builds a SessionManagementModel from a module's security configuration by reading the calls
 * chained off sessionManagement. If the module never configures sessionManagement, a
 * default-sourced model is returned. Otherwise securityReader walks the given class, and each read
 * call fills one model field when its call path is present. Concurrency settings are read under
 * two paths, maximumSessions and sessionConcurrency, in that order. When both paths supply a
 * value, the sessionConcurrency one is assigned last.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.session.SessionCreationPolicy
import com.telsaria.ampsbb.security.session.SessionFixation
import com.telsaria.ampsbb.security.session.SessionManagementModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass

class SessionManagementReader(project: Project): HttpSecurityReader<SessionManagementModel>(project) {

    override fun readModel(module: Module, configurationClass: UClass?): SessionManagementModel? {
        val default = arrayOf("sessionManagement")

        // When the module has no sessionManagement call at all, the result is a non-null model
        // marked DEFAULT rather than null.
        if (!isConfiguredInModule(module, *default))
            return SessionManagementModel().apply { source = SecurityModelSource.DEFAULT }

        return securityReader(configurationClass, "sessionManagement") {
            // Returning null here covers a class that does not configure sessionManagement, even
            // though the module does elsewhere; this differs from the DEFAULT case above.
            if (!isConfigured())
                return@securityReader null

            val model = SessionManagementModel()

            // Anchors the model to the source element of the last matched method call, or leaves
            // it null when no call is found.
            model.psiElement = lastMethodCall()?.sourcePsi

            // Only ever sets disabled to true; without a disable call the model's own default
            // stays.
            if (lastMethodCall("disable") != null)
                model.disabled = true

            // Every SessionFixation constant is checked, so if several matching calls are found,
            // the one latest in enum order is kept.
            SessionFixation.values().forEach { sessionFixation ->
                if (lastMethodCall("sessionFixation", sessionFixation.method) != null)
                    model.sessionFixation = sessionFixation
            }

            // The string is compared with each policy's enumString; an unrecognised value leaves
            // sessionCreationPolicy unchanged.
            readString(arrayOf("sessionCreationPolicy")) { e, v ->
                val method = SessionCreationPolicy.values().firstOrNull { x -> x.enumString() == v }

                if (method != null)
                    model.sessionCreationPolicy = method
            }

            readString(arrayOf("invalidSessionUrl")) { _, v ->
                model.invalidSessionUrl = v
            }

            readBoolean(arrayOf("enableSessionUrlRewriting")) { _, v ->
                model.enableSessionUrlRewriting = v
            }

            readString(arrayOf("sessionAuthenticationErrorUrl")) { _, v ->
                model.authErrorUrl = v
            }

            // Referenced beans are wrapped as BeanCreatorModel.OldValue rather than stored
            // directly.
            readReference(arrayOf("sessionAuthenticationStrategy")) { _, v ->
                model.sessionAuthenticationStrategy = BeanCreatorModel.OldValue(v)
            }

            readReference(arrayOf("invalidSessionStrategy")) { _, v ->
                model.invalidSessionStrategy = BeanCreatorModel.OldValue(v)
            }

            readReference(arrayOf("sessionAuthenticationFailureHandler")) { _, v ->
                model.sessionFailureHandler = BeanCreatorModel.OldValue(v)
            }

            // Both concurrency readers run against the same reader and model, so the second can
            // overwrite fields set by the first.
            readSessionConcurrency(this, model)

            readSpring31SessionConcurrency(this, model)

            model
        }
    }

    private fun readSessionConcurrency(reader: SecurityClassReader, model: SessionManagementModel) {
        reader.run {
            // Each path lists the calls from maximumSessions down to the setting, for example
            // maximumSessions then expiredUrl.
            readInt(arrayOf("maximumSessions")) { _, v ->
                model.maximumSessions = v
            }

            readBoolean(arrayOf("maximumSessions", "maxSessionsPreventsLogin")) { _, v ->
                model.maximumSessionsPreventsLogin = v
            }

            readString(arrayOf("maximumSessions", "expiredUrl")) { _, v ->
                model.expiredUrl = v
            }

            readReference(arrayOf("maximumSessions", "expiredSessionStrategy")) { _, v ->
                model.expiredSessionStrategy = BeanCreatorModel.OldValue(v)
            }

            readReference(arrayOf("maximumSessions", "sessionRegistry")) { _, v ->
                model.sessionRegistry = BeanCreatorModel.OldValue(v)
            }
        }
    }

    private fun readSpring31SessionConcurrency(reader: SecurityClassReader, model: SessionManagementModel) {
        reader.run {
            // Fills the same five fields as readSessionConcurrency, but reads them from paths that
            // start at sessionConcurrency.
            readInt(arrayOf("sessionConcurrency", "maximumSessions")) { _, v ->
                model.maximumSessions = v
            }

            readBoolean(arrayOf("sessionConcurrency", "maxSessionsPreventsLogin")) { _, v ->
                model.maximumSessionsPreventsLogin = v
            }

            readString(arrayOf("sessionConcurrency", "expiredUrl")) { _, v ->
                model.expiredUrl = v
            }

            readReference(arrayOf("sessionConcurrency", "expiredSessionStrategy")) { _, v ->
                model.expiredSessionStrategy = BeanCreatorModel.OldValue(v)
            }

            readReference(arrayOf("sessionConcurrency", "sessionRegistry")) { _, v ->
                model.sessionRegistry = BeanCreatorModel.OldValue(v)
            }
        }
    }
}
