/*
 * Provides a text field for a Flyway version pattern, with a drop-down arrow inside the field.
 * Clicking the arrow builds a map from ready-made pattern templates to example output and shows it
 * in a single-choice popup below the field. Picking an entry replaces the whole text with that
 * template. A nested renderer shows each template followed by its example in grey text.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import java.awt.Dimension
import java.awt.event.InputEvent
import java.text.SimpleDateFormat
import java.util.Date
import javax.swing.Icon
import javax.swing.JList
import javax.swing.ListSelectionModel

class FlywayVersionPatternField : ExtendableTextField {

    constructor() {
        addExtension(VersionPatternExtension())
    }

    /**
     * Calls the no-argument constructor first, so the arrow extension is already in place when the
     * initial text is set.
     */
    constructor(text: String) : this() {
        this.text = text
    }

    inner class VersionPatternExtension : ExtendableTextComponent.Extension {
        override fun getIcon(hovered: Boolean): Icon {
            return AllIcons.General.ArrowDown
        }

        override fun getTooltip(): String {
            return SettingsResourceBundle.message("flyway.version.pattern.variants")
        }

        override fun getActionOnClick(inputEvent: InputEvent): Runnable {
            // The map is rebuilt on every click, so the date examples show the time of that click;
            // for example, the "yyyyMMddHHmmss" entry shows 14 digits for the current date and
            // time.
            return Runnable {
                val currentDate = Date()

                // Kotlin's mapOf keeps insertion order, so the popup lists the templates in the
                // order written here, increment forms first.
                val commonVersionPatterns = mapOf(
                        Pair("#increment(1, 1, \"0\")",     "(1, 2, 3, 4)"),
                        Pair("#increment(1, 1, \"00\")",    "(01, 02, 03, 04)"),
                        Pair("#increment(1, 1, \"000\")",   "(001, 002, 003, 004)"),
                        Pair("#increment(1, 1, \"0000\")",  "(0001, 0002, 0003, 0004)"),
                        Pair("#increment(1.0, 0.1, \"#.0\")",  "(1.1, 1.2, 1.3, 1.4)"),

                        Pair("#date(\"yyyyMMddHHmmss\")", SimpleDateFormat("yyyyMMddHHmmss").format(currentDate)),
                        Pair("#date(\"yyyy.MM.dd.HH.mm.ss\")", SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(currentDate)),
                        Pair("#date(\"yyyy_MM_dd_HH_mm_ss\")", SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(currentDate)),

                        Pair("${'$'}{semVer.getMajor()}_#increment(1, 1, \"000\")",                 "1_001, 1_002, 2_001, 2_002"),
                        Pair("${'$'}{semVer.getMajor()}.${'$'}{semVer.getMinor()}_#increment(1, 1, \"000\")", "1.2_001, 1.2_002, 2.0_001, 2.0_002")
                )

                val popup = JBPopupFactory.getInstance()
                        .createPopupChooserBuilder(commonVersionPatterns.keys.toList())
                        .setRenderer(PopupListCellRenderer(commonVersionPatterns))
                        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                        .setItemChosenCallback(this@VersionPatternExtension::popupItemChosenCallback)
                        .setMinSize(Dimension(this@FlywayVersionPatternField.width, -1))
                        .createPopup();
                popup.showUnderneathOf(this@FlywayVersionPatternField)
            }
        }

        private fun popupItemChosenCallback(item: String) {
            // Replaces the whole field content rather than inserting at the caret.
            this@FlywayVersionPatternField.text = item
        }

        inner class PopupListCellRenderer(private val commonVersionPatterns: Map<String, String>) : ColoredListCellRenderer<String>() {
            /**
             * For the value #increment(1, 1, "00") this renders the template followed by a greyed
             * " (01, 02, 03, 04)". A value missing from the map shows only the template, and a
             * null value leaves the cell empty.
             */
            override fun customizeCellRenderer(list: JList<out String>, value: String?, index: Int, selected: Boolean, hasFocus: Boolean) {
                if (value == null) {
                    return
                }

                append(value)

                val description = commonVersionPatterns[value];
                if (description != null) {
                    append(" $description", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }
    }
}
