/*
 * Lets the user either declare a new id or pick existing attributes, using two grouped radio
 * buttons and a link whose text and enabled state follow the selected radio. Selecting a radio
 * runs its optional callback and resets the link. Clicking the link calls the link callback for
 * the current mode.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBRadioButton
import java.awt.event.ActionEvent
import java.awt.event.ItemEvent
import javax.swing.ButtonGroup

class IdPanel(
    private val newIdSelectAction: (() -> Unit)? = null,
    private val existingIdSelectAction: (() -> Unit)? = null,
    private val newIdActionLink: ((ActionEvent) -> Unit)? = null,
    private val existingIdActionLink: ((ActionEvent) -> Unit)? = null
) : StudioMigPanel() {

    companion object {
        val existingIdDefaultText: String = EntityResourceBundle.message("select.id.attributes")
        const val newIdDefaultText = "id"
    }

    val existingIdRadio = JBRadioButton(EntityResourceBundle.message("from.existing.attributes"))
    val newIdRadio = JBRadioButton(EntityResourceBundle.message("declare.new"))
    val idActionLink: ActionLink

    init {
      removeAll()
      val group = ButtonGroup()
      group.add(newIdRadio)
      group.add(existingIdRadio)
      // Set before the listeners are added, so no select callback runs during construction.
      existingIdRadio.isSelected = true

      idActionLink = ActionLink(existingIdDefaultText) { onIdActionLink(it) }
      // Keeps the link shown while disabled, since a mode without a link callback disables it.
      idActionLink.setAutoHideOnDisable(false)

      newIdRadio.addItemListener {
        if (it.stateChange == ItemEvent.SELECTED) {
          newIdSelectAction?.invoke()
          idActionLink.text = "id"
          idActionLink.isEnabled = newIdActionLink != null
        }
      }

      existingIdRadio.addItemListener {
        if (it.stateChange == ItemEvent.SELECTED) {
          existingIdSelectAction?.invoke()
          idActionLink.text = existingIdDefaultText
          idActionLink.isEnabled = existingIdActionLink != null
        }
      }

      add(newIdRadio)
      add(existingIdRadio)
      add(idActionLink)
    }

    /**
     * Chooses by radio state, not link text; it does nothing when the matching callback is null.
     */
    private fun onIdActionLink(it: ActionEvent) {
      if (newIdRadio.isSelected) {
        newIdActionLink?.invoke(it)
      }
      else {
        existingIdActionLink?.invoke(it)
      }
    }
}
