/*
 * An editable combo box for choosing an attribute's type, with class-and-package rendering. Both
 * getHistoryTypes and the nested TypeVisibilityChecker branch on NewAttributeType. As a result,
 * the suggested type names and the classes visible in the Java code fragment follow the same split
 * by kind.
 */
package com.telsaria.ampsbb.palette.mongo

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.pojo.PsiClassPojoBean
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.EditorComboBox

class MongoEditorTypeField(
    document: Document?,
    project: Project,
    fileType: FileType
) : EditorComboBox(document, project, fileType) {

    /**
     * The renderer is replaced each time the component joins a hierarchy, after the base setup in
     * super.addNotify.
     */
    override fun addNotify() {
        super.addNotify()
        renderer = JpbUiUtil.ClassAndPackageRenderer()
    }

    /**
     * The version kind gets only version datatypes. A simple kind gets all basic datatypes
     * followed by the Mongo basic types. Any other kind gets a null entry, then the names of Mongo
     * domain classes that have an id. Duplicates are not removed.
     */
    fun getHistoryTypes(attributeType: NewAttributeType): Array<String?> {
        val result = mutableListOf<String?>()
        if (attributeType == NewAttributeType.VERSION) {
            result.addAll(Datatypes.BasicDatatype.versionTypes().map { it.fqn })
        } else if (NewAttributeType.isSimpleType(attributeType)) {
            result.addAll(Datatypes.BasicDatatype.values().map { it.fqn })
            result.addAll(PsiClassPojoBean.MONGO_BASIC_TYPES)
        } else {
            // leading empty entry, followed by production documents that have an id
            result.add(null)
            // The production scope leaves out test sources, and classes without a qualified name
            // are dropped by mapNotNull.
            val documents = DomainEntitySearch.getInstance(project)
                .getDomainClasses(DomainEntityType.MONGODB, GlobalSearchScopesCore.projectProductionScope(project))
                .filter { PojoBeanUtils.getIdMember(it) != null }
                .mapNotNull { it.qualifiedName }
            result.addAll(documents)
        }
        return result.toTypedArray()
    }

    class TypeVisibilityChecker(private val attributeType: NewAttributeType) : JavaCodeFragment.VisibilityChecker {
        override fun isDeclarationVisible(
            declaration: PsiElement,
            place: PsiElement
        ): JavaCodeFragment.VisibilityChecker.Visibility {
            // Anything that is not a class, such as a method or field declaration, is never
            // offered.
            if (declaration !is PsiClass) {
                return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
            }
            if (declaration.isAnnotationType || declaration.hasModifierProperty(PsiModifier.PRIVATE)) {
                return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
            }
            // A simple kind accepts any class that is neither an enum nor a Mongo document. A
            // collection kind accepts only Mongo documents with an id member, so a document class
            // lacking an id is hidden. Every other kind hides all classes.
            val isSuitableType = when {
                NewAttributeType.isSimpleType(attributeType) -> {
                    !declaration.isEnum && !PojoBeanUtils.isMongoDocument(declaration)
                }
                NewAttributeType.isCollectionType(attributeType) -> {
                    val isMongoDocument = PojoBeanUtils.isMongoDocument(declaration)
                    isMongoDocument && PojoBeanUtils.getIdMember(declaration) != null
                }
                else -> false
            }
            return if (isSuitableType) {
                JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
            } else {
                JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
            }
        }
    }
}
