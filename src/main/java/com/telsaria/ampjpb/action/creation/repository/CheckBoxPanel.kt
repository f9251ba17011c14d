/*
 * Lays out one check box per condition type passed in, in a horizontal row with an 8-pixel spacer
 * after each. It reports which boxes are ticked, either as the boxes themselves or as
 * condition-type ordinals.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.config.ProjectState
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.panels.HorizontalBox
import com.intellij.util.ui.JBDimension
import javax.swing.Box

internal class CheckBoxPanel(types: Array<ProjectState.RepositoryConditionType>) : HorizontalBox() {

  val checkBoxGroup = mutableListOf<JBCheckBox>()

  init {
    for (byType in types) {
      JBCheckBox(byType.toString()).also {
        checkBoxGroup += it
        add(it)
        add(Box.createRigidArea(JBDimension(8, 0)))
      }
    }
  }

  fun isGroupEmpty() = checkBoxGroup.none { it.isSelected }

  // Ordinals of the condition types whose check boxes are selected
  fun getSelected(): Set<Int> {
    val setToSave = mutableSetOf<Int>()
    for (checkBox in checkBoxGroup) {
      // Maps each caption back to its condition type. Captions come from the type's toString, so
      // getByCaption must accept that text.
      val byType = ProjectState.RepositoryConditionType.getByCaption(checkBox.text)
      val ordinal = byType.ordinal
      if (checkBox.isSelected) {
        setToSave.add(ordinal)
      }
    }

    return setToSave
  }

  fun getSelectedCheckBoxes(): List<JBCheckBox> = checkBoxGroup.filter { it.isSelected }
}
