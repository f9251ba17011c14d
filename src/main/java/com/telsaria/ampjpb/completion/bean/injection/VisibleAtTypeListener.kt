/*
 * Wraps a no-argument action as a mapping-type callback that runs it on every call, whatever type
 * arrives.
 */
package com.telsaria.ampjpb.completion.bean.injection

import com.telsaria.ampjpb.action.creation.repository.DtoMappingType

internal class VisibleAtTypeListener(
  private val setVisibleAction: () -> Unit
) : (DtoMappingType) -> Unit {

  override fun invoke(type: DtoMappingType) {
    setVisibleAction()
  }

}
