/*
 * Finds static methods that turn one class into a POJO, through a project-level service. The
 * search begins from references to the source class within a scope. Each reference is lifted to
 * its enclosing UAST method, which is kept only if it is static, takes one parameter of the source
 * type and returns a POJO, optionally limited to given target names. Other overloads resolve the
 * source by name, restrict the search to one file, fan out over many names, or parse the found
 * methods into EntityDtoModel values.
 */
package com.telsaria.ampjpb.action.creation.mapping.custom

import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.action.creation.mapping.MappingUtil
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.toPsiClass
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.EmptyQuery
import com.intellij.util.mappingNotNull
import com.intellij.util.Query
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

@Service(Service.Level.PROJECT)
class CustomMapperSearch(val project: Project) {
    companion object {
        fun getInstance(project: Project): CustomMapperSearch
                = project.service<CustomMapperSearch>()

        /**
         * listOfNotNull turns a null target name into an empty list, which later means any return
         * type is accepted.
         */
        fun findCustomMethods(fromClass: PsiClass, toFqn: String?, searchScope: SearchScope): Query<UMethod>
                = getInstance(fromClass.project).findCustomMethods(fromClass, listOfNotNull(toFqn), searchScope)
        fun findMappingsForClass(fromClass: PsiClass, toFqn: String?, searchScope: SearchScope): Query<EntityDtoModel> =
                getInstance(fromClass.project).findMappingsForClass(fromClass, listOfNotNull(toFqn), searchScope)

        /**
         * The file scope limits the result to methods declared in this mapper file.
         */
        fun findCustomMethods(mapperFile: PsiFile, fromFqn: String, toFqn: String?): Query<UMethod> {
            return getInstance(mapperFile.project)
                .findCustomMethods(fromFqn, toFqn, GlobalSearchScope.fileScope(mapperFile))
        }
    }

    fun findMappingsForClass(fromClass: PsiClass, toFqns: Collection<String>, searchScope: SearchScope): Query<EntityDtoModel>
            = findCustomMethods(fromClass, toFqns, searchScope)
        .mappingNotNull { MappingUtil.parseMapperMethod(it.javaPsi) }

    fun findCustomMethods(fromFqn: String, toFqn: String?, searchScope: SearchScope): Query<UMethod> {
        // A name that does not resolve gives an empty query rather than an error.
        val fromClass = project.findLibraryClass(fromFqn) ?: return EmptyQuery()
        return Companion.findCustomMethods(fromClass, toFqn, searchScope)
    }

    // Static methods that take a single parameter of fromClass and return a POJO
    fun findCustomMethods(fromClass: PsiClass, toFqns: Collection<String>, searchScope: SearchScope): Query<UMethod> {
        // A class with no qualified name, such as an anonymous class, yields nothing.
        val fromFqn = fromClass.qualifiedName ?: return EmptyQuery()
        return ReferencesSearch.search(fromClass, searchScope)
            .mappingNotNull { it.element.toUElement()?.getParentOfType<UMethod>(UMethod::class.java) }
            .filtering { method ->
                val returnType = method.returnType ?: return@filtering false
                if (!method.isStatic) return@filtering false
                // Generics are stripped before comparing, so a return type of List<Foo> matches
                // "java.util.List".
                if (toFqns.isNotEmpty() && !toFqns.contains(returnType.fqnWithoutGenerics())) return@filtering false
                // A return type that does not resolve to a class is rejected.
                if (returnType.toPsiClass(project)?.let { PojoBeanUtils.isPojo(it) } != true) return@filtering false
                val parameters = method.uastParameters
                if (parameters.size != 1) return@filtering false
                // Because the size is already 1, this checks the single parameter. For example, a
                // User parameter matches when fromFqn is User's name, but List<User> is compared
                // as java.util.List and fails.
                parameters.any { it.type.fqnWithoutGenerics() == fromFqn }
            }
    }

    /**
     * Each name is resolved separately, and names that do not resolve add nothing to the result.
     */
    fun findCustomMethods(fromFqns: Query<String>, toFqn: String?, searchScope: SearchScope): Query<UMethod>
            = fromFqns.flatMapping { findCustomMethods(it, toFqn, searchScope) }
}
