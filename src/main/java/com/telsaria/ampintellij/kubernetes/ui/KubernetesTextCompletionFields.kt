/*
 * Provides Kotlin UI DSL Row extensions that add text completion fields whose suggestions come
 * from KubernetesResourceLoader through a suspend provider. The secret field draws each suggestion
 * as its name, then its namespace in gray, then a secret icon. The TLS variant reuses that field
 * with a different provider. The ingress class and storage class fields complete plain names and
 * show "(default)" while empty.
 */
package com.telsaria.ampintellij.kubernetes.ui

import com.telsaria.ampdepl.ui.components.TextCompletionField
import com.telsaria.ampdepl.ui.components.TextCompletionRenderer
import com.telsaria.ampdepl.ui.components.textCompletionField
import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.util.KubernetesResourceLoader
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.UiUtils
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import io.fabric8.kubernetes.api.model.Secret

/**
 * By default this loads every secret from the loader. Callers can pass another provider to change
 * the source while keeping the same rendering.
 */
fun Row.kubernetesSecretTextField(
    project: Project,
    valuesProvider: suspend () -> List<Secret> = {
        KubernetesResourceLoader.getInstance(project).getSecrets()
    }
): Cell<TextCompletionField<Secret>> {
    return textCompletionField(
        project,
        object : TextCompletionRenderer<Secret>() {
            // The metadata name is the text used both for completion and for display.
            override fun getText(item: Secret): String {
                return item.getMetadata().getName()
            }

            override fun customizeCellRenderer(
                editor: TextCompletionField<Secret>,
                cell: TextCompletionRenderer.Cell<Secret>
            ) {
                // The field's current text is passed along with the name so the helper can render
                // the name against what has been typed.
                TextCompletionRenderer.append(
                    cell.component, getText(cell.item), editor.text)
                cell.component.append(
                    "   ${cell.item.metadata.namespace}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                cell.component.setIcon(KubernetesIcons.Resources.secret)
            }
        }, valuesProvider)
}

/**
 * This is the same field with the same rendering, but its suggestions are limited to what
 * getTlsSecrets returns.
 */
fun Row.kubernetesTlsSecretTextField(project: Project): Cell<TextCompletionField<Secret>> {
    return kubernetesSecretTextField(project,
        valuesProvider = {
            KubernetesResourceLoader.getInstance(project).getTlsSecrets()
        })
}

fun Row.ingressClassTextField(project: Project): Cell<TextCompletionField<String>> {
    return textCompletionField(
        project
    ) {
        // Resources are reduced to their metadata names, so this field holds plain Strings and
        // uses no custom renderer.
        KubernetesResourceLoader.getInstance(project).getIngressClasses().map { it.metadata.name }
    }.applyToComponent {
        // The "(default)" placeholder shows while the field is empty.
        UiUtils.setEmptyState(this, "(default)")
    }
}

fun Row.storageClassTextField(project: Project): Cell<TextCompletionField<String>> {
    return textCompletionField(
        project
    ) {
        // Like the ingress class field, this offers storage class names only and shows "(default)"
        // when empty.
        KubernetesResourceLoader.getInstance(project).getStorageClasses().map { it.metadata.name }
    }.applyToComponent {
        UiUtils.setEmptyState(this, "(default)")
    }
}
