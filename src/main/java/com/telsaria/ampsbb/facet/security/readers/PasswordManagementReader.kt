/*
 * Reads the passwordManagement call of a security configuration class back into a
 * PasswordManagementModel, which is the block PasswordManagerConfigurer writes.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.security.PasswordManagementModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

/**
 * Reads the passwordManagement block of an HttpSecurity configuration (its change password page);
 * null when the class does not configure it.
 */
class PasswordManagementReader(project: Project) : HttpSecurityReader<PasswordManagementModel>(project) {

    override fun readModel(module: Module, configurationClass: UClass?): PasswordManagementModel? {
        return securityReader(configurationClass, "passwordManagement") {
            if (!isConfigured()) return@securityReader null

            val model = PasswordManagementModel()
            // psiElement is the block's last method call, or null when no call is found.
            model.psiElement = lastMethodCall()?.sourcePsi
            readString("changePasswordPage") { _, v -> model.changePasswordPage = v }
            model
        }
    }
}
