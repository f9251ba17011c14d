/*
 * Warns on fields of JDBC table classes whose type refers to an entity that belongs to a different
 * aggregate root. isAvailableForFile gates the inspection: the module must be a Spring JDBC
 * project, the ComponentVisibilityFilter must accept the project, and the file must declare a JDBC
 * table class. checkField then checks the field's own class, wraps the field as a JdbcAttributePsi
 * and asks checkReferences for a message. When a message comes back, it registers it on the
 * field's anchor.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JdbcTableHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.codeInspection.AbstractBaseUastLocalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScopesCore
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.getContainingUFile
import org.jetbrains.uast.getParentOfType

class ReferencedEntityInAnotherAggregateRootInspection : AbstractBaseUastLocalInspectionTool() {
    override fun getGroupDisplayName(): String = MainResourceBundle.message("plugin.name")

    override fun isAvailableForFile(file: PsiFile): Boolean {
        val project = file.project
        // A file outside any module fails here, because isSpringJdbcProject returns false for a
        // null module.
        if (!isSpringJdbcProject(project, file.module())) {
            return false
        }
        if (ComponentVisibilityFilter.isNotAcceptable(project)) {
            return false
        }
        return hasJdbcTables(file)
    }

    private fun isSpringJdbcProject(project: Project, module: Module?): Boolean {
        // The false argument leaves test sources out of the scope, while dependencies and
        // libraries are included.
        val moduleScope = module?.getModuleWithDependenciesAndLibrariesScope(false) ?: return false
        return HProjectUtils.isSpringJdbcProject(project, moduleScope)
    }

    private fun hasJdbcTables(file: PsiFile): Boolean {
        // Only class-owning files such as Java or Kotlin qualify, and null classes count as no
        // tables.
        val owner = file as? PsiClassOwner ?: return false
        return owner.classes?.any { PojoBeanUtils.isJdbcTable(it) } ?: false
    }

    override fun checkField(field: UField, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? {
        // The file check only shows that some class in the file is a table, so each field's
        // enclosing class is checked again here.
        if (!field.isInJdbcTable) {
            return null
        }
        // ProblemsHolder needs the containing file, and fields without a source file or anchor
        // yield no problems.
        val file = field.getContainingUFile()?.sourcePsi ?: return null
        val problemsHolder = ProblemsHolder(manager, file, isOnTheFly)
        val javaPsi = field.uastAnchor?.sourcePsi ?: return null
        val message = checkReferences(field.project, JdbcAttributePsi.getInstance(field)) ?: return null
        problemsHolder.registerProblem(javaPsi, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
        // The array holds at most one descriptor, because only one problem is registered per
        // field.
        return problemsHolder.resultsArray
    }

    private val UField.isInJdbcTable: Boolean
        get() = (getParentOfType(UClass::class.java)?.sourcePsi as? PsiClass)
                ?.let { PojoBeanUtils.isJdbcTable(it) } ?: false

    private fun checkReferences(project: Project, jdbcAttribute: JdbcAttributePsi): String? {
        val selectedTypeFqn = jdbcAttribute.type.fqn
        val psiClass = jdbcAttribute.psiClass
        // The simple name is used in messages: "com.example.Order" gives "Order".
        val selectedClassName = selectedTypeFqn!!.substringAfterLast(".")
        // The lookup uses the field's type and the owning class name, with "" for a class without
        // one. A null result means no warning.
        val referencedAttribute = JdbcTableHelper.findReferencedAttribute(project, selectedTypeFqn, psiClass.qualifiedName ?: "")
        return referencedAttribute
                ?.let { attribute ->
                    val table = attribute.entity
                    // Only the first aggregate root's name goes into either message, and it is ""
                    // when none is found.
                    val aggregateRootName = JdbcTableHelper.getAggregateRoots(project, table.psiClass).firstOrNull()?.name ?: ""
                    // If the referenced attribute is an aggregate reference, this field must be
                    // one too. Otherwise the field's type must share an aggregate root with the
                    // owning class.
                    if (attribute.isAggregateReference) {
                        if (!jdbcAttribute.isAggregateReference) {
                            SpringBundle.message("jdbc.selected.type.validation.aggregateReference.warning", selectedClassName, aggregateRootName)
                        } else {
                            null
                        }
                    } else {
                        // Types that exist only in tests or libraries are not found in production
                        // scope, so they produce no warning.
                        JavaPsiFacade.getInstance(project).findClass(selectedTypeFqn, GlobalSearchScopesCore.projectProductionScope(project))
                                ?.let { selectedClass ->
                                    if (!JdbcTableHelper.aggregateRootsIntersect(project, selectedClass, psiClass)) {
                                        SpringBundle.message("jdbc.selected.type.validation.mappedCollection.warning", selectedClassName, aggregateRootName)
                                    } else {
                                        null
                                    }
                                }
                    }
                }
    }
}
