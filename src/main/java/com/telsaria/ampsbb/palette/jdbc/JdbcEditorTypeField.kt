/*
 * Provides an editable combo box for picking the type name of a JDBC table attribute.
 * getHistoryTypes builds the offered names from the attribute kind: project enums, version types,
 * the basic datatypes, or JDBC domain classes. Enums are searched from the table class's resolve
 * scope, and domain classes from project production code. The nested checker decides which
 * declarations count as visible in a Java code fragment: enums for ENUM and POJO classes
 * otherwise.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampjpb.backend.enumd.indexing.EnumSearch
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype.Blob
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype.Calendar
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype.Clob
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype.GeoLateGeometry
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype.NClob
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype.TimeZone
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype.VividGeometry
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype.Void
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.model.NewAttributeType
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isSimpleType
import com.telsaria.ampjpb.model.NewAttributeType.ENUM
import com.telsaria.ampjpb.model.NewAttributeType.VERSION
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.JpbUiUtil.ClassAndPackageRenderer
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaCodeFragment.VisibilityChecker
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.EditorComboBox
import com.intellij.ui.TextAccessor
import javax.swing.ListCellRenderer

class JdbcEditorTypeField(
        document: Document?,
        project: Project,
        private val tablePsi: JdbcTablePsi,
        fileType: FileType) : EditorComboBox(document, project, fileType), TextAccessor {

    override fun addNotify() {
        super.addNotify()
        // The renderer is installed each time the component joins a hierarchy.
        renderer = ClassAndPackageRenderer() as ListCellRenderer<String?>
    }

    /**
     * keyType only affects the simple-type branch, where it removes types rejected by
     * filterForKeyType.
     */
    fun getHistoryTypes(attributeType: NewAttributeType, keyType: Boolean): Array<String?> {
        val historyTypes: MutableList<String?> = mutableListOf()

        when {
            attributeType === ENUM -> {
                // The ENUM list and the domain-class list begin with a null entry ahead of the
                // names. The other two lists have none.
                historyTypes.add(null)
                historyTypes.addAll(getEnumTypes())
            }
            attributeType === VERSION ->
                historyTypes.addAll(BasicDatatype.versionTypes().map { it.fqn })
            // ENUM and VERSION are tested first, so they take their own branch whatever
            // isSimpleType would return for them.
            attributeType.isSimpleType() -> {
                // The two geometry types are left out for every simple attribute, key or not.
                val unsupportedTypes = setOf(GeoLateGeometry, VividGeometry)
                val supportedTypes = BasicDatatype.values()
                        .filter { !unsupportedTypes.contains(it) }
                        .filter { !keyType || filterForKeyType(it) }
                        .map { it.fqn }
                historyTypes.addAll(supportedTypes)
            }
            else -> {
                historyTypes.add(null)
                historyTypes.addAll(getDomainClasses().mapNotNull { it.qualifiedName })
            }
        }

        return historyTypes.toTypedArray()
    }

    /**
     * Enums reachable from the table class are kept only if their file has a virtual file inside
     * project scope. This drops enums from libraries.
     */
    private fun getEnumTypes() =
            GlobalSearchScope.projectScope(project)
                    .let { projectScope ->
                        EnumSearch.getInstance(project)
                                .getEnums(tablePsi.psiClass.resolveScope)
                                .filter { enumClass ->
                                    val virtualFile = enumClass.containingFile?.virtualFile
                                    virtualFile != null && projectScope.accept(virtualFile)
                                }
                                .mapNotNull { it.qualifiedName }
                    }

    fun selectItem(text: String) {
        val size = model.size
        // The search stops at the first element equal to text and selects that element.
        for (index in 0..size) {
            val elementAt = model.getElementAt(index)
            if (elementAt == text) {
                model.selectedItem = elementAt
                return
            }
        }
    }

    /**
     * Returns true when the type may serve as a key. Primitives, array types (fqn ending in "[]"),
     * Void, Calendar, TimeZone and the three LOB types all give false.
     */
    private fun filterForKeyType(datatype: BasicDatatype) =
            !(datatype.isPrimitive
                    || datatype.fqn.endsWith("[]")
                    || datatype == Void
                    || datatype == Calendar
                    || datatype == TimeZone
                    || datatype == Blob
                    || datatype == Clob
                    || datatype == NClob)

    /**
     * Production scope excludes classes in test sources.
     */
    private fun getDomainClasses(): Collection<PsiClass> =
            DomainEntitySearch.getInstance(project)
                    .getDomainClasses(DomainEntityType.JDBC, GlobalSearchScopesCore.projectProductionScope(project))

    class TypeVisibilityChecker(
            val attributeType: NewAttributeType? = null) : VisibilityChecker {

        // Anything that is not a class is never visible. With the default null attributeType the
        // POJO test is used.
        override fun isDeclarationVisible(declaration: PsiElement, place: PsiElement?): VisibilityChecker.Visibility =
                if (declaration is PsiClass) {
                    if ((if (attributeType === ENUM) declaration.isEnum else PojoBeanUtils.isPojo(declaration)))
                        VisibilityChecker.Visibility.VISIBLE
                    else VisibilityChecker.Visibility.NOT_VISIBLE
                } else VisibilityChecker.Visibility.NOT_VISIBLE

    }

}
