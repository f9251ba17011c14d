/*
 * Collects the details for a new exception-handling method and passes them to a generator chosen
 * by the target class's source language. The controller-advice combo box lists project classes
 * annotated with ControllerAdvice or RestControllerAdvice; the class passed in, or else the one
 * remembered in project properties, is appended last and preselected, and a nested dialog lets the
 * user define a new class instead. Choosing an exception type renames the method after it, kept
 * unique within an existing class. Validation stops at the first failing check, and createResult
 * stores the chosen class before it generates anything.
 */
package com.telsaria.ampsbb.ui.exceptionhandler

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.setSelectedItemTyped
import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.ed.JpaAnnotationHelper
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.component.EditorGenerator
import com.telsaria.ampjpb.ui.dialog.StudioElementCreationGridDialog
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.exceptionhandler.ExceptionHandlerGenerator
import com.telsaria.ampsbb.service.exceptionhandler.HttpStatus
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxWithAddButton
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.EditorComboBox
import java.util.regex.Pattern
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTextField

/**
 * When handlingClass is given it is preselected in place of the remembered class; position is
 * passed unchanged to the generator to place the new method.
 */
class AddExceptionHandlerDialog(
        project: Project,
        directory: PsiDirectory,
        exceptionType: String? = null,
        val handlingClass: PsiClass? = null,
        val position: EntityAttributeEditDialog.InsertPosition = EntityAttributeEditDialog.InsertPosition.Last
) : StudioElementCreationGridDialog<PsiElement>(project, directory, SpringBundle.message("addExceptionHandler.title")) {

    /**
     * Project-level storage that keeps the last chosen advice class under
     * CONTROLLER_ADVICE_CLASS_KEY between dialog openings.
     */
    private val projectProperties = PropertiesComponent.getInstance(project)

    /**
     * Field initializers run in declaration order before the init block, so the advice box already
     * exists when the exception listener below reads it.
     */
    private val controllerAdviceClassField = createControllerAdviceClassField()
    private val methodNameField: JTextField = JTextField("")
    private val exceptionTypeField = createExceptionField(exceptionType)
    private val httpStatusField = createHttpStatusField()

    init {
        // Placeholder name, kept until an exception type that resolves to a class is chosen.
        methodNameField.text = "handleException"
        // Choosing IllegalStateException gives handleIllegalStateException; for an existing advice
        // class uniqueMethodName may alter it if that name is taken, while for a new class it is
        // used unchanged. Text that resolves to no class leaves the name as it was.
        exceptionTypeField.addItemListener {
            exceptionTypeField.getPsiClass()?.name?.let { newName ->
                val newMethodName = "handle${newName}"
                val validatedMethodName = (controllerAdviceClassField.selectedItem as? ExistingClassInfo)?.psiClass?.let {
                    it.uniqueMethodName(newMethodName)
                } ?: newMethodName
                methodNameField.text = validatedMethodName
            }
        }

        // Builds the dialog content, so it runs only after all four fields have been created.
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return exceptionTypeField
    }

    override fun setupComponents() {
        // Rows appear in this order, with the exception type first to match the preferred focus.
        addComponent(SpringBundle.title("handledException"), exceptionTypeField)
        addComponent(SpringBundle.title("controller.advice.class"), controllerAdviceClassField)
        addComponent(SpringBundle.title("method.name"), methodNameField)
        addComponent(SpringBundle.title("response.status"), httpStatusField)
    }

    /**
     * The add button opens CreateExceptionHandlingClassDialog, whose result becomes a new, not yet
     * existing, class entry in the box.
     */
    private fun createControllerAdviceClassField(): ClassComboBoxWithAddButton {
        val box = ClassComboBoxWithAddButton.create {
            CreateExceptionHandlingClassDialog(project, directory)
        }

        // A null result from the annotation search is treated as no classes found.
        val controllerAdviceClasses = JpaAnnotationHelper.findAnnotatedClasses(
                "org.springframework.web.bind.annotation.ControllerAdvice",
                GlobalSearchScope.projectScope(project), project
        ) ?: emptyList()
        val restControllerAdviceClasses = JpaAnnotationHelper.findAnnotatedClasses(
                "org.springframework.web.bind.annotation.RestControllerAdvice",
                GlobalSearchScope.projectScope(project), project
        ) ?: emptyList()
        val loadLastSelectedClass = loadLastSelectedClass()
        // Interfaces and annotation types cannot hold handler methods; the remembered class is
        // filtered out here so it is not listed twice when it is appended below.
        val infos = (controllerAdviceClasses + restControllerAdviceClasses)
                .filter { !it.isInterface && !it.isAnnotationType && it.qualifiedName != loadLastSelectedClass?.qualifiedName }
                .map { ExistingClassInfo(it) }
                .toMutableList()

        box.addItems(infos)

        // The remembered class goes last in the list and becomes the selection; with none, the box
        // keeps its own default selection.
        loadLastSelectedClass?.let { lastClass ->
            val classInfo = ExistingClassInfo(lastClass)
            box.addItems(listOf(classInfo))
            box.selectedItem = classInfo
        }

        return box
    }

    private fun createHttpStatusField(): ComboBox<HttpStatus> {
        val statuses = HttpStatus.values()

        return object : ComboBox<HttpStatus>() {
            init {
                removeAllItems()

                // Sorts the array in place by numeric code, so the list reads in ascending order,
                // for example 200 before 404.
                statuses.sortBy { it.value() }
                statuses.forEach { addItem(it) }
                // Status 400 is preselected; if no status has that code the selection is null and
                // validation will reject the dialog.
                val defaultStatus = statuses.firstOrNull { it.value() == 400 }
                setSelectedItemTyped(defaultStatus)
                // Lets the user type to jump to a status.
                ComboboxSpeedSearch.installOn(this)

                renderer = object : ColoredListCellRenderer<HttpStatus>() {
                    override fun customizeCellRenderer(list: JList<out HttpStatus?>,
                                                       value: HttpStatus?, index: Int,
                                                       selected: Boolean, hasFocus: Boolean) {
                        if (value == null) return

                        // Shows the numeric code followed by the reason phrase; the icon separates
                        // error statuses from the rest.
                        append("${value.value()} ${value.reasonPhrase}")
                        icon = if (value.isError) AllIcons.General.BalloonError else AllIcons.General.BalloonInformation
                    }
                }
            }
        }
    }

    private fun createExceptionField(exceptionType: String?): ExceptionsEditorTextFieldWithParentsButton {
        return ExceptionsEditorTextFieldWithParentsButton(directory, exceptionType)
    }

    /**
     * Base-class checks run first; after that each check returns only its own message, so the user
     * fixes one problem at a time.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val superValidation = super.doValidateAll()
        if (superValidation.isNotEmpty()) return superValidation

        if (controllerAdviceClassField.selectedItem == null) return mutableListOf(ValidationInfo(SpringBundle.message("empty.class"), controllerAdviceClassField))

        // The text must be a fully qualified name found in the project or its libraries, since
        // allScope includes library classes.
        if (exceptionTypeField.getText().isEmpty() ||
                JavaPsiFacade.getInstance(project).findClass(exceptionTypeField.getText(), GlobalSearchScope.allScope(project)) == null) {
            return mutableListOf(ValidationInfo(SpringBundle.message("exception.type.validation"), exceptionTypeField))
        }

        if (methodNameField.text.isEmpty()) {
            return mutableListOf(ValidationInfo(SpringBundle.message("method.name.empty.validation"), methodNameField))
        }

        (controllerAdviceClassField.selectedItem as? ExistingClassInfo)?.let { existingClassInfo ->
            val validatedMethodName = existingClassInfo.psiClass?.let { it.uniqueMethodName(methodNameField.text) }
            // uniqueMethodName gives back the requested name unchanged when it is free, so any
            // other result means the class already declares a method with that name.
            if (validatedMethodName != methodNameField.text) {
                return mutableListOf(ValidationInfo(SpringBundle.message("method.already.exists"), methodNameField))
            }
        }

        // The whole name must start with lowercase letters and continue with word characters or
        // dollar signs: handleError passes, while HandleError and handle-error fail.
        if (!METHOD_NAME_PATTERN.matcher(methodNameField.text).matches()) {
            return mutableListOf(ValidationInfo(SpringBundle.message("invalid.method.name"), methodNameField))
        }

        if (httpStatusField.getSelectedItemTyped() == null) {
            return mutableListOf(ValidationInfo(SpringBundle.message("http.status.validation"), httpStatusField))
        }

        return mutableListOf()
    }

    /**
     * Properties are saved before generation, so the choice is remembered even if no generator
     * exists for the language and null is returned.
     */
    override fun createResult(): PsiElement? {
        saveProperties()
        val classInfo = controllerAdviceClassField.selectedItem ?: return null
        val methodName = methodNameField.text
        val exceptionType = exceptionTypeField.getText()
        val httpStatus = httpStatusField.getSelectedItemTyped() ?: return null
        val language = classInfo.sourceLanguage.language
        // The status is passed as its enum constant name, not its numeric code.
        return ExceptionHandlerGenerator.getInstance(project, language)?.generateExceptionHandler(project, classInfo, methodName, exceptionType, httpStatus.name, position)
    }

    /**
     * A stored name is resolved in project scope only, so a class that has been renamed or deleted
     * yields null and nothing is preselected.
     */
    private fun loadLastSelectedClass(): PsiClass? = if (handlingClass != null) handlingClass else projectProperties.getValue(CONTROLLER_ADVICE_CLASS_KEY)?.let {
        JavaPsiFacade.getInstance(project).findClass(it, GlobalSearchScope.projectScope(project))
    }

    /**
     * Stores the package-qualified name of the selection, including a class that is about to be
     * created, so it can be found next time once it exists.
     */
    private fun saveProperties() {
        val classInfo = controllerAdviceClassField.selectedItem
        val directory = classInfo?.psiDirectory

        val selectedClassName = if (classInfo != null && directory != null) {
            directory.getPackage()?.let { "${it}.${classInfo.className}" }
        } else null
        // With null as the default, a null name clears the stored value rather than leaving a
        // stale one.
        projectProperties.setValue(CONTROLLER_ADVICE_CLASS_KEY, selectedClassName, null)
    }

    /**
     * Describes a new advice class, giving its name, directory, language and an optional parent
     * class name.
     */
    class CreateExceptionHandlingClassDialog(project: Project, directory: PsiDirectory) : ClassAndPackageCreationDialog<ClassInfo>(project, directory, "Create Controller Advice Class") {
        private val parentField: EditorComboBox = createParentField()

        init {
            init()
        }

        override fun getPreferredFocusedComponent(): JComponent {
            return classNameField
        }

        override fun createResult(): NewClassInfo {
            // The empty first entry in the parent box yields a null parent.
            return NewClassInfo(className, selectedDirectory, generationLanguage, parentField.getSelectedItemTyped() as? String)
        }

        override fun setupTopPanel() {
            // Suggests RestErrorHandler, adjusted by generateUniqueName so it does not clash
            // within the package.
            classNameField.text = generateUniqueName(packageName, "RestErrorHandler")
            addComponent(EntityResourceBundle.title("class"), classNameField)
            addComponent(EntityResourceBundle.title("parent"), parentField)
        }

        override fun setupComponents() {
            super.setupComponents()
            addLanguageSelectIfNeeded()
        }

        override fun getPackageRecentKey(): String {
            return RECENT_KEY
        }

        // Opened on a source root (no directory chosen, as from the structure tree), the base package is offered.
        override fun findPackageName(): String? =
            super.findPackageName()?.takeIf { it.isNotEmpty() } ?: PackageSuggestionUtils.findBasePackage(directory)

        override fun getClassNameErrorMessage(): String {
            return EntityResourceBundle.message("class.name.validation.error")
        }

        /**
         * Offers as parents the advice classes visible from the directory's resolve scope, which
         * is wider than the project scope used by the outer dialog, plus
         * ResponseEntityExceptionHandler.
         */
        private fun createParentField(): EditorComboBox {
            val scope = directory.resolveScope
            val controllerAdviceClasses = JpaAnnotationHelper.findAnnotatedClasses(
                    "org.springframework.web.bind.annotation.ControllerAdvice",
                    scope, project
            ) ?: emptyList()
            val restControllerAdviceClasses = JpaAnnotationHelper.findAnnotatedClasses(
                    "org.springframework.web.bind.annotation.RestControllerAdvice",
                    directory.resolveScope, project
            ) ?: emptyList()

            val generator = EditorGenerator()
            val types = generator.createEditorComboBox(directory)

            with (types) {
                removeAllItems()
                // A leading null entry lets the user choose no parent class.
                addItem(null)

                val classes: MutableList<String?> = mutableListOf()

                (controllerAdviceClasses + restControllerAdviceClasses)
                        .filter { !it.isAnnotationType && !it.hasModifierProperty(PsiModifier.PRIVATE) }
                        .map { it.qualifiedName }
                        .forEach { classes.add(it) }

                classes.add("org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler")

                classes.forEach { addItem(it) }

                // ResponseEntityExceptionHandler is preselected as the parent.
                types.setSelectedItemTyped("org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler")
            }
            return types
        }

        companion object {
            /**
             * Key under which this dialog's recently used packages are kept, returned by
             * getPackageRecentKey.
             */
            const val RECENT_KEY = "CreateExceptionHandlingClassDialog.RecentKey"
        }
    }

    companion object {
        const val GROUP_WRITE_ID = "AddExceptionHandlerDialog.groupWriteId"

        /**
         * Used by doValidateAll; matches() demands that the entire method name fit the pattern,
         * not just a prefix.
         */
        val METHOD_NAME_PATTERN: Pattern = Pattern.compile("\\b[a-z]+[\\w$]*")
        /**
         * Property key for the last chosen advice class, written by saveProperties and read by
         * loadLastSelectedClass.
         */
        val CONTROLLER_ADVICE_CLASS_KEY = "ControllerAdviceClass"
    }
}
