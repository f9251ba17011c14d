/*
 * A mutable holder for auditing choices; the listener panel sets auditingEntityListenerFqn.
 */
package com.telsaria.ampsbb.ui.audit

class AuditModel(
    var auditingEntityListenerFqn: String? = null,
    var enableAnnotationFqn: String? = null,
    val className: String? = null
)
