/*
 * Lazily caches the inspector model on a palette session. The first read resolves the model
 * through the InspectorModelResolver for the file and stores it under a session key. Later reads
 * return the stored value.
 */
package com.telsaria.ampsbb.palette.type

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelResolver
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.intellij.openapi.util.Key

private val inspectorModelKey: Key<InspectorModel> = Key.create("inspectorModel")

internal val PaletteModelResolveSession.inspectorModel: InspectorModel?
    get() = get(inspectorModelKey)
        ?: InspectorModelResolver.getInstance(psiFile)?.resolveModel(psiFile, editor)?.also { put(inspectorModelKey, it) }
