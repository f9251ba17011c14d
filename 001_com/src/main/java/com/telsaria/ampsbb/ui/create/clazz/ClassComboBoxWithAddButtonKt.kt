@file:JvmName("ClassComboBoxWithAddButtonKt")

package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Cell
import org.jetbrains.annotations.Nls
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Создает [ValidationInfo] из строки с сообщением
 */
fun ClassComboBoxWithAddButton.validationInfo(
        @Nls(capitalization = Nls.Capitalization.Sentence)
        msg: String
): ValidationInfo = ValidationInfo(msg, childComponent)

/**
 * Связывает выбранный в комбобоксе класс с выбором пользователя и заполняет компоненту, если значение [GraphProperty] ненулевое
 *
 * @param graphProperty [GraphProperty] будет обновлен при каждом изменении выбранного значени
 * @return this [Cell]
 */
fun Cell<ClassComboBoxWithAddButton>.bind(
    graphProperty: GraphProperty<ClassInfo?>
): Cell<ClassComboBoxWithAddButton> {
    return applyToComponent {
        // Guards against a feedback loop: a property change selects an item, which fires the item
        // listener, which would set the property again. The flag is held only for the duration of
        // each propagation.
        val mutex = AtomicBoolean()
        graphProperty.afterChange() {
            if (mutex.compareAndSet(false, true)) {
                try {
                    setSelectedItem(it)
                } finally {
                    mutex.set(false)
                }
            }
        }
        // The item listener fires for both deselection and selection, so the property may be set
        // twice per change; the final value is the new selection.
        classComboBox.addItemListener {
            if (mutex.compareAndSet(false, true)) {
                try {
                    graphProperty.set(classComboBox.getSelectedItemTyped())
                } finally {
                    mutex.set(false)
                }
            }
        }

        // The initial value is applied only when non-null. A null value keeps the combo box's
        // current selection rather than clearing it.
        graphProperty.get()?.let { info ->
            var existsClass: ClassInfo? = null
            // An entry matches on case-insensitive class name plus the same directory. If several
            // entries match, the last one wins.
            for (i in 0 until classComboBox.model.size) {
                classComboBox.getItemAt(i)?.let { itemAt ->
                    if (info.className.equals(itemAt.className, true)
                        && info.psiDirectory == itemAt.psiDirectory
                    ) {
                        existsClass = itemAt
                    }
                }
            }
            // An unknown initial value is appended and selected, so the property's class is always
            // shown, even if it is not among the builder's items.
            if (existsClass == null) {
                classComboBox.addItem(info)
                classComboBox.item = info
            } else {
                classComboBox.item = existsClass
            }
        }
    }
}
