@file:JvmName("YCResourcePresetsPanelBuilderKt")

package com.telsaria.ampintellij.yc.ui.utils

import com.telsaria.ampintellij.yc.configs.YCResourcePreset
import com.intellij.ui.dsl.builder.Panel

/**
 * Adds the resource preset rows to this panel; configure runs before build, so bind calls made
 * there take effect before the rows are created.
 */
fun Panel.ycResourcePresetsRows(
    resourcePresets: List<YCResourcePreset>,
    hideDiskProps: Boolean = false,
    configure: com.telsaria.ampintellij.yc.ui.utils.YCResourcePresetsPanelBuilder.() -> Unit = { }
) {
    com.telsaria.ampintellij.yc.ui.utils.YCResourcePresetsPanelBuilder(resourcePresets, hideDiskProps, this)
        .also(configure).build()
}
