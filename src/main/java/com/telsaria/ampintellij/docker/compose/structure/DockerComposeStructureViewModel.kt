/*
 * Structure-view model for a Compose YAML file opened in an editor. It builds a new root node on
 * each `getRoot` call and adds `InheritedNodeProvider` as an extra node source. It stores the
 * place string given through `PlaceHolder`.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel
import com.intellij.ide.util.treeView.smartTree.NodeProvider
import com.intellij.openapi.editor.Editor
import com.intellij.ui.PlaceHolder
import org.jetbrains.yaml.psi.YAMLFile

class DockerComposeStructureViewModel(
    editor: Editor?,
    val yamlFile: YAMLFile
) : TextEditorBasedStructureViewModel(editor, yamlFile), StructureViewModel.ElementInfoProvider, PlaceHolder {
    /**
     * Stays null until `setPlace` is called.
     */
    private var myPlace: String? = null

    override fun getRoot(): StructureViewTreeElement {
        return DockerComposeRootStructureViewModel(yamlFile)
    }

    /**
     * `InheritedNodeProvider` receives the file so it can add nodes to the tree.
     */
    override fun getNodeProviders(): Collection<NodeProvider<*>> = mutableListOf<NodeProvider<*>>(
        InheritedNodeProvider(yamlFile)
    )

    override fun isAlwaysShowsPlus(element: StructureViewTreeElement?): Boolean {
        return false
    }

    override fun isAlwaysLeaf(element: StructureViewTreeElement?): Boolean {
        return false
    }

    /**
     * Only top-level key nodes are candidates when the view descends to the element under the
     * caret.
     */
    override fun shouldEnterElement(element: Any?): Boolean {
        return element is DockerComposeTopElementStructureView
    }

    /**
     * Returns the leaf PSI element at the caret in the file's own language; the tree matches it to
     * a node.
     */
    override fun getCurrentEditorElement(): Any? {
        val offset = editor.caretModel.offset
        return psiFile.viewProvider.findElementAt(offset, psiFile.language)
    }

    override fun getPlace(): String? {
        return myPlace
    }

    override fun setPlace(place: String) {
        myPlace = place
    }
}
