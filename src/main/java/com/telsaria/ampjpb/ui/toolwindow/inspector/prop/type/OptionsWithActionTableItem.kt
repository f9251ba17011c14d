package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem

/**
 * Represents an editor with a list of options and an action.
 */
interface OptionsWithActionTableItem<T> : OptionsTableItem<T> {

  /**
   * Returns null by default, meaning the editor shows no extra action button next to the options.
   */
  fun getAction(stopEditConsumer: (T) -> Unit): FieldStopEditingAction<T>? = null

}
