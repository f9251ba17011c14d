/*
 * Keeps the chart name, starting empty, and the target directory, starting at the constructor
 * value, in one PropertyGraph; name and dir read the current values.
 */
package com.telsaria.ampintellij.kubernetes.helm.create

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.vfs.VirtualFile

open class HelmChartViewModel(directory: VirtualFile?) {
    val graph = PropertyGraph()
    val nameProp: GraphProperty<String> = graph.property("")
    val dirProp: GraphProperty<VirtualFile?> = graph.property(directory)

    val name: String get() = nameProp.get()
    val dir: VirtualFile? get() = dirProp.get()
}
