package com.telsaria.ampintellij.kubernetes.helm.ui.components

import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.telsaria.ampintellij.kubernetes.helm.repository.HelmRepository
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.layout.ValidationInfoBuilder
import java.util.concurrent.atomic.AtomicBoolean

fun Row.chartVersionComboBox(
    project: Project,
    chart: String? = null,
    repository: HelmRepository? = null
): Cell<ChartVersionComboBox> {
    // The returned cell already has the not-empty check attached, so callers need not add it
    // again.
    return ChartVersionComboBox(project, chart, repository)
        .let { component -> cell(component) }
        .validateNotEmpty()
}

fun Cell<ChartVersionComboBox>.bindItem(property: ObservableMutableProperty<String>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        selectedItem = property.get()

        // Prevents update loops between the property and the combo box selection
        val mutex = AtomicBoolean()

        property.afterChange {
            // The shared mutex skips the write-back from whenItemSelected that this assignment
            // triggers, and the reverse, so a change never echoes between property and selection.
            mutex.lockOrSkip { selectedItem = property.get() }
        }

        whenItemSelected {
            // A disabled combo box never writes back, so programmatic selection while disabled
            // leaves the property unchanged.
            if (isEnabled) {
                mutex.lockOrSkip { property.set(it) }
            }
        }
    }
}

fun Cell<ChartVersionComboBox>.bindChart(property: ObservableMutableProperty<String>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        // Only property changes flow into the component; there is no listener in the other
        // direction, so the mutex just guards against re-entrant afterChange calls.
        chart = property.get()

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip { chart = property.get() }
        }
    }
}

fun Cell<ChartVersionComboBox>.bindRepository(property: ObservableMutableProperty<HelmRepository>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        repository = property.get()

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip { repository = property.get() }
        }
    }
}

fun Cell<ChartVersionComboBox>.bindChartSupport(property: ObservableMutableProperty<HelmChartSupport>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        property.get()
            .let { chartSupport ->
                chart = chartSupport.info.name
                // Chart is set before repository, both from the same HelmChartSupport, so one
                // property drives both values.
                repository = chartSupport.info.repository
            }

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip {
                val chartSupport = property.get()
                chart = chartSupport.info.name
                repository = chartSupport.info.repository
            }
        }
    }
}

fun Cell<ChartVersionComboBox>.bindLoading(property: ObservableMutableProperty<Boolean>): Cell<ChartVersionComboBox> {
    return applyToComponent {
        // The external property is seeded from the component first and then only follows it;
        // setting the external property never changes loadingProp.
        property.set(loadingProp.get())

        loadingProp.afterChange { property.set(it) }
    }
}

fun Cell<ChartVersionComboBox>.validateNotEmpty(): Cell<ChartVersionComboBox> {
    return validationOnApply {
        when {
            // Hidden combo boxes are never flagged, so a hidden version field does not block
            // apply.
            !it.isVisible -> null
            // A null selection or a blank string fails; a non-string item passes as long as it is
            // not null.
            it.selectedItem != null && (it.selectedItem as? String)?.isBlank() != true -> null
            else -> error("")
        }
    }
}
