/*
 * Defines an IntelliJ platform action whose actionPerformed handler the platform calls with the
 * triggering event.
 */
package com.telsaria.ampintellij.docker.ignorefile

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class CreateDockerIgnoreFileAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        TODO("Not yet implemented")
    }
}
