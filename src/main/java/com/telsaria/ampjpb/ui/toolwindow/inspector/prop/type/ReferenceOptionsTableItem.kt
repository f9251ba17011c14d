package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.intellij.psi.PsiElement

/**
 * Represents an editor with a list of options and support of navigation to their declaration in the editor.
 */
interface ReferenceOptionsTableItem : OptionsTableItem<String> {

  /**
   * Resolves the given reference to find the corresponding PsiElement.
   *
   * @param value the reference to be resolved
   * @return the resolved PsiElement,
   *         or `null` if the reference cannot be resolved
   */
  fun resolve(value: String): PsiElement?

}
