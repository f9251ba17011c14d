/*
 * Shows a component only while the dialog panel's current mapping type is one of the given types;
 * each invocation re-checks this.
 */
package com.telsaria.ampjpb.completion.bean.injection

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import javax.swing.JComponent

internal class VisibleAtUpdater(
  private val component: JComponent,
  private val types: Array<DtoMappingType>,
  private val panel: EntityToDtoMapperDialog.Panel
): () -> Unit {

  override fun invoke() {
    updateVisibility()
  }

  fun updateVisibility() {
    // An empty types array always hides the component.
    component.isVisible = types.contains(panel.mappingType().get())
  }

}
