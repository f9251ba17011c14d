/*
 * A class-name field for choosing a custom mapper, with autocompletion and an add button that
 * opens CreateMapperDialog set up for custom mapping. A created mapper puts its fqn into the field
 * and is kept in newMapperInfo. Completion merges qualified names of project classes with
 * package-qualified names of Kotlin files that declare no class.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampintellij.util.textCompletionProvider
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanField
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.isKtFileWithoutClass
import com.telsaria.ampjpb.util.toPsiFile
import com.telsaria.ampjpb.util.search.ClassSearchContributor
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.FixedSizeButton
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.TextFieldWithAutoCompletion
import javax.swing.JComponent

class CustomMapperField(
    project: Project,
    directory: PsiDirectory,
    val initialMapper: String? = null,
    val entityProvider: () -> PojoBean?
) : PojoBeanField(project, directory) {

    /**
     * Created once and reused by every completion request.
     */
    private val classSearch = ClassSearchContributor(project)

    /**
     * Null until the add button's dialog returns a result; holds the most recently created mapper.
     */
    var newMapperInfo: MapperInfo? = null

    init {
        val addButton = FixedSizeButton(editorTextField as JComponent).apply {
            icon = AllIcons.General.Add

            addActionListener {
                val dialogTitle = EntityResourceBundle.message("customMapper.field.title")
                // The entity fqn is read from entityProvider when the button is clicked. Passing
                // true for mapstructAdded lets any module serve as a source root, and false for
                // withInterface hides the parent interface combo.
                val createdDto = object : CreateMapperDialog(
                    project, directory, dialogTitle, entityProvider()?.fqn, true, false, DtoMappingType.Custom) {

                    // Replaces the base package suggestion with one derived from this field's
                    // directory, using "mapper" or "mappers" as the package names to look for.
                    override fun findPackageName(): String {
                        return PackageSuggestionUtils.suggestPackageName(directory, "mapper", "mappers")
                    }

                }.showAndGetResult()

                // With no result the field text and newMapperInfo stay unchanged.
                if (createdDto != null) {
                    setText(createdDto.fqn)
                    newMapperInfo = createdDto
                }
            }
        }

        buttonsPanel.addToLeft(addButton)

        // A null initialMapper leaves the field empty.
        setText(initialMapper.orEmpty())
    }

    override fun getFieldHelpTooltip(): Nothing? {
        return null
    }

    override fun createClassEditorField(directory: PsiDirectory?): TextFieldWithAutoCompletion<String> {
        val provider = textCompletionProvider { searchText ->
            val result = mutableListOf<String>()
            val projectScope = GlobalSearchScope.projectScope(project)

            // Returning true keeps the search going; items are cast to PsiClass, and classes
            // without a qualified name are skipped.
            classSearch.findClass(searchText, projectScope, directory) { descriptor ->
                (descriptor.item as PsiClass).qualifiedName?.let { result += it }
                true
            }

            // Kotlin files that declare only top-level members have no class to find
            SourceLanguage.KOTLIN.language.associatedFileType?.let { fileType ->
                runReadAction {
                    // File index and PSI access need a read action.
                    FileTypeIndex.processFiles(fileType, { file ->
                        val fileName = file.nameWithoutExtension
                        // Case-insensitive substring match: searching "util" matches
                        // StringUtils.kt, which yields "com.x.StringUtils" if that file has no
                        // class and its directory's package is com.x.
                        if (fileName.contains(searchText, ignoreCase = true)) {
                            val ktFile = file.toPsiFile(project)
                                ?.takeIf(PsiFile::isKtFileWithoutClass)
                            ktFile?.containingDirectory?.getPackage()?.also {
                                result += "$it.$fileName"
                            }
                        }
                        // Returning true keeps processing the remaining files.
                        true
                    }, projectScope)
                }
            }
            result
        }

        // initialMapper is passed as the field's starting text.
        return object : TextFieldWithAutoCompletion<String>(project, provider, false, initialMapper) {

        }
    }
}
