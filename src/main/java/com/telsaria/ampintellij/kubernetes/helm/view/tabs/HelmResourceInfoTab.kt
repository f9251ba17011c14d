/*
 * Shows a Kubernetes resource's metadata as a form. It lists the name, the age followed by the raw
 * creation timestamp, and each label as a rounded, bordered key=value row. The metadata is
 * captured once when the tab is constructed. The age is computed when createComponent builds the
 * panel.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.tabs

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmResourceNode
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.JBColor
import com.intellij.ui.RoundedLineBorder
import com.intellij.ui.dsl.builder.panel
import io.fabric8.kubernetes.api.model.HasMetadata
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

class HelmResourceInfoTab<T : HasMetadata>(tabManager: HelmNodeTabManager, node: HelmResourceNode<T>) : HelmNodeTab<HelmResourceNode<T>>(tabManager, node, Int.MAX_VALUE) {
    val metadata = node.resource.metadata

    override val title get() = "Information"

    override val isWithBorder: Boolean get() {
        return true
    }

    override fun createComponent(): DialogPanel {
        return panel {
            row("Name") {
                text(metadata.name)
            }
            row("Created") {
                text(calculateDurationText(metadata.creationTimestamp))
            }
            row("Labels") {
                panel {
                    metadata.labels.forEach {
                        // Each label gets its own row, so labels stack vertically.
                        row {
                            text(" ${it.key}=${it.value} ").applyToComponent {
                                border = RoundedLineBorder(JBColor.LIGHT_GRAY, 10)
                            }
                        }
                    }
                }
            }
        }
    }

    // Seconds are only shown for resources up to about an hour old
    private fun calculateDurationText(timeText: String): String {
        val timestamp = Instant.parse(timeText)
        val duration = Duration.between(timestamp, Instant.now()).truncatedTo(ChronoUnit.SECONDS)
        // Zero day, hour and minute parts are dropped, and seconds are kept while toHours is at
        // most 1. So 1h 30m 15s gives toHours 1 and shows "1h 30m 15s", while 2h 5m 40s shows "2h
        // 5m". An age of 1d 0h 3m shows "1d 3m", and a brand-new resource shows "0s".
        val parts = listOfNotNull(
            duration.toDaysPart().takeIf { it > 0 }?.let { "${it}d" },
            duration.toHoursPart().takeIf { it > 0 }?.let { "${it}h" },
            duration.toMinutesPart().takeIf { it > 0 }?.let { "${it}m" },
            if (duration.toHours() <= 1) duration.toSecondsPart().let { "${it}s" } else null
        )
        // The suffix reads metadata.creationTimestamp directly rather than timeText; at the only
        // call site they are the same value.
        return parts.joinToString(" ") + " ago (" + metadata.creationTimestamp + ")"
    }

    override fun dispose() {

    }
}
