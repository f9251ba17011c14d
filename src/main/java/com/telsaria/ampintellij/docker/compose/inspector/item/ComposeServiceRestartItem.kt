/*
 * Offers the service restart policy as a drop-down with a null entry followed by every
 * ServiceRestartPolicy. It reads the policy from the PSI model and writes the chosen policy's YAML
 * text to the restart field, or null for the empty choice.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.ServiceRestartPolicy
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceRestartItem(model: ComposeServiceInspectorModel) : OptionsComposePTableItem<ComposeServiceInspectorModel, ServiceRestartPolicy>(model.project, model) {
    override fun getName(): String = "Restart policy"
    /**
     * The default comes from the merged parent's restart policy, or NO when there is no parent or
     * the parent sets none.
     */
    override fun getDefaultValue() = model.psi.merged.parent?.restartPolicy ?: ServiceRestartPolicy.NO
    override fun getOptions(): LinkedHashSet<ServiceRestartPolicy?> = linkedSetOf(null, *ServiceRestartPolicy.values())
    override fun calculatePresentationText(value: ServiceRestartPolicy?): String? = value?.title
    override fun doGetValue(): ServiceRestartPolicy? = model.psi.restartPolicy
    override fun setValue_(value: ServiceRestartPolicy?) {
        ComposeServiceWriter.getInstance(project).updateField(model.psi, "restart", value?.toYamlText())
    }
}
