package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.ComboboxSpeedSearch
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Cell
import org.jetbrains.annotations.Nls
import java.util.concurrent.atomic.AtomicBoolean

/**
 * JComboBox with available classes and [ComponentWithBrowseButton] for creating new class
 *
 * @property classComboBox existing classes, selection and create button
 */
class ClassComboBoxWithAddButton private constructor(
    val classComboBox: ClassComboBox,
    actionListener: CreateClassInfoActionListener?,
) : ComponentWithBrowseButton<ComboBox<ClassInfo>>(classComboBox, actionListener) {

    /**
     * User selected [ClassInfo] or null
     */
    fun getSelectedItem(): ClassInfo? = classComboBox.getSelectedItemTyped()

    /** The selection read and set as a property, e.g. field.selectedItem. */
    @get:JvmName("selectedClassInfo")
    @set:JvmName("selectClassInfo")
    var selectedItem: ClassInfo?
        get() = getSelectedItem()
        set(value) = setSelectedItem(value)

    /**
     * Add [items] as available to select
     *
     * @param items list of classes that be available to select for user
     */
    fun addItems(items: List<ClassInfo>) {
        // Appends after whatever is already present, including the initial null placeholder, and
        // does not change the selection.
        items.forEach(classComboBox::addItem)
    }

    /**
     * Set [ClassInfo] as selected item
     *
     * @param classInfo that will be selected in JComboBox
     */
    fun setSelectedItem(classInfo: ClassInfo?) {
        // With a value that is not in the model, JComboBox may ignore it or show it depending on
        // editability, so callers should pass an item already added.
        classComboBox.selectedItem = classInfo
    }

    /**
     * ClassComboBox - компонента комбобокса для выбора класса. При создании пустой элемент - null, дальше элементы [ExistingClassInfo] или [NewClassInfo]
     *
     * При создании пустое значение (null), дальше элементы [ExistingClassInfo] или [NewClassInfo]
     */
    class ClassComboBox : ComboBox<ClassInfo>() {
        /**
         * Index 0 holds a null entry, so "nothing selected" is a real item. This is why created
         * classes are inserted at index 1.
         */
        init {
            addItem(null)
            renderer = ClassFieldRender()
            selectedItem = null
        }
    }

    /**
     * CreateClassInfoActionListener is an ActionListener implementation that listens to 'create new class' actions.
     *
     * @param mapperInfoComboBox The ClassComboBox for displaying and managing class information.
     * @param dialogCreator The lambda function for creating the create dialogue.
     */
    class CreateClassInfoActionListener(
        private val mapperInfoComboBox: ClassComboBox,
        private val dialogCreator: () -> ClassAndPackageCreationDialog<ClassInfo>,
    ) : ActionListener {

        /**
         * Opens the 'create class' dialog and, if a class was created, inserts and selects it in the combo box.
         * @param e ActionEvent information about the event that occurred.
         */
        override fun actionPerformed(e: ActionEvent?) {
            // A cancelled dialog returns null and leaves the combo box untouched.
            val info = dialogCreator().showAndGetResult() ?: return
            // Index 1 puts the new class right after the null placeholder when it is present. If
            // the builder removed that placeholder, the class lands second.
            mapperInfoComboBox.insertItemAt(info, 1)
            mapperInfoComboBox.selectedItem = info
        }
    }

    companion object {
        /**
         * Create instance of class [ClassComboBoxWithAddButton] that allow select [ClassInfo] from combobox or
         * create a new one
         *
         * @param dialogCreator creates the dialog that is opened by the add button
         *
         * @return [ClassComboBoxWithAddButton] wrapper over [ComboBox] with an add button, that opens new createClassDialog
         */
        @JvmStatic
        fun create(dialogCreator: () -> ClassAndPackageCreationDialog<ClassInfo>): ClassComboBoxWithAddButton {
            val classComboBox = ClassComboBox()
            val listener = CreateClassInfoActionListener(classComboBox, dialogCreator)
            return ClassComboBoxWithAddButton(classComboBox, listener).also { comboBox ->
                // speed search by class name
                ComboboxSpeedSearch.installSpeedSearch(comboBox.childComponent) {
                    // Null items, including the placeholder, give null text and are not matched by
                    // search.
                    it?.className
                }
                // add icon to button
                comboBox.setButtonIcon(AllIcons.General.Add)
            }
        }

        /**
         * Builds a class component with the given project and configuration.
         *
         * @param project The PSI project for which the class components will be built.
         * @param configure A lambda function for configuring the builder object.
         * @return The built ClassComboBoxWithAddButton component.
         */
        fun build(project: Project, configure: ClassComboBoxBuilder.() -> Unit): ClassComboBoxWithAddButton {
            // configure runs before build(), so every setting, including the default dir provider,
            // must be set inside it.
            return ClassComboBoxBuilder(project).apply(configure).build()
        }
    }

}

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
