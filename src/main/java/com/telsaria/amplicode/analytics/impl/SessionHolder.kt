/*
 * Holds one application-wide Session, so every caller updates and reads the same session through
 * this service.
 */
package com.telsaria.amplicode.analytics.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

@Service(Service.Level.APP)
internal class SessionHolder {

    private val session: Session = Session()

    fun updateSession() {
        session.update()
    }

    val sessionSnapshot
        get() = session.snapshot

    companion object {

        fun getInstance(): SessionHolder = service<SessionHolder>()
    }
}
