/*
 * Shows a message about enabling auditing for the entity's data store, chosen from infoList by
 * domain type. The panel hides itself when the given annotation is already one of that store's
 * annotations. Activating the #ADD_IT link updates the text and icon and writes the annotation FQN
 * into the shared AuditModel.
 */
package com.telsaria.ampsbb.ui.audit

import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.ui.component.InfoWithIconPanel
import com.telsaria.ampjpb.ui.component.TextInfoPane
import com.telsaria.ampjpb.ui.component.UrlClickListener
import com.telsaria.ampsbb.help.SpringHelpConstants.SpringDoc
import com.intellij.icons.AllIcons
import com.intellij.psi.util.ClassUtil
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

class EnableAuditingInfoPanel(
    domainType: DomainEntityType?,
    val auditModel: AuditModel,
    enableAuditingAnnotationFqn: String?
) : InfoWithIconPanel(TextInfoPane(hyperLinkListener = UrlClickListener())) {

    private inner class ActionClickListener(
        val enableAnnotationFqn: String
    ) : HyperlinkListener {

        override fun hyperlinkUpdate(e: HyperlinkEvent) {
            // Only ACTIVATED events count, so hovering over the link changes nothing.
            if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) {
                return
            }

            val linkDescription = e.description
            if ("#ADD_IT" == linkDescription) {
                val annotationName = ClassUtil.extractClassName(enableAnnotationFqn)

                setText("@$annotationName will be added over ${auditModel.className} class.")
                setIconLabel(AllIcons.General.InspectionsOK)
                auditModel.enableAnnotationFqn = enableAnnotationFqn
            }
        }
    }

    /**
     * Must stay above the init block, since Kotlin runs initializers and init blocks in source
     * order and initTextInfoPane reads this list.
     */
    private val infoList = listOf(
        AuditInfo(
            DomainEntityType.JPA,
            listOf("org.springframework.data.jpa.repository.config.EnableJpaAuditing"),
            SpringDoc.jpaAuditing,
            "JPA"
        ),
        AuditInfo(
            DomainEntityType.MONGODB,
            listOf(
                "org.springframework.data.mongodb.config.EnableMongoAuditing",
                "org.springframework.data.mongodb.config.EnableReactiveMongoAuditing"
            ),
            SpringDoc.mongoAuditing,
            "Mongo"
        ),
        AuditInfo(
            DomainEntityType.JDBC,
            listOf("org.springframework.data.jdbc.repository.config.EnableJdbcAuditing"),
            SpringDoc.jdbcAuditing,
            "JDBC"
        )
    )

    init {
        initTextInfoPane(domainType, enableAuditingAnnotationFqn)
    }

    private fun initTextInfoPane(domainType: DomainEntityType?, enableAuditingAnnotationFqn: String?) {
        // A null or unlisted domain type matches no entry, leaving the panel without text or link.
        infoList.firstOrNull { it.domainEntityType == domainType }?.run {
            setText(this.createMessage(auditModel.className))
            // Example: MONGODB with EnableReactiveMongoAuditing present hides the panel; a null
            // FQN matches nothing, so it stays visible.
            isVisible = !this.enableAuditAnnotations.any { it == enableAuditingAnnotationFqn }
            // The link offers the entry's first annotation, so for MONGODB it is
            // EnableMongoAuditing.
            val enableAnnotationFqn = this.enableAuditAnnotations[0]
            textPanel.addHyperlinkListener(ActionClickListener(enableAnnotationFqn))
        }
    }
}
