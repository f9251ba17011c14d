/*
 * Describes a mapping whose value comes from a Spring Data repository call, shown with the
 * repository icon under the "Map from repository" group. When the mapper is a repository method
 * whose first argument has a basic datatype, the parameter name is built from the method's
 * returned type and that argument. Otherwise the superclass chooses the name. Repository wrappers
 * backed by methods are ordered by a fixed priority list of method names.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.model.DelegateComponent
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiType
import javax.swing.Icon

class RepositoryTypeWrapper(resultType: PsiType,
                            entityType: PsiType,
                            dtoType: PsiType,
                            mapperInfo: MapperInfo? = null,
                            isCollectionMapping: Boolean) : MappingPsiTypeWrapper(
    resultType, entityType, dtoType,
    mapperInfo, isCollectionMapping, GROUP) {

    companion object {

        val GROUP = TypeWrapper.Group("Map from repository", 50)
        /**
         * Order matters: a later position means higher priority in compareTo, so findById sorts
         * ahead of getReferenceById, which sorts ahead of save, and unlisted names rank last.
         */
        private val descendingPriorityMethods = listOf<String>("save", "getReferenceById", "findById")
    }

    override val descriptorIcon: Icon = SpringIcons.BeanClasses.repositoryIcon


    override fun parameterName(originalName: String): String? {
        // A null from repoParameterName means no repository-derived name applies, so the inherited
        // naming of originalName is used instead.
        return repoParameterName() ?: super.parameterName(originalName)
    }

    /**
     * If a repository method with a basic-type first parameter, such as `findByLogin(String login)`, is mapped,
     * builds a parameter name from the returned type and the parameter name, like "userLogin".
     */
    private fun repoParameterName(): String? {
        // Copied into a local so the `is` check below can smart-cast it.
        val mapperInfo = mapperInfo
        if (mapperInfo is MapperMethodInfo) {
            val psiMethod = mapperInfo.psiMethod
            val repositoryClass = mapperInfo.psiClass
            // A method with no parameters yields null.
            val parameter = psiMethod.parameterList.parameters.firstOrNull() ?: return null
            val paramType = parameter.type
            val paramFqn = Fqn.ofType(paramType, psiMethod, repositoryClass)
            // Used only as a filter: a parameter type that is not a basic datatype, such as an
            // entity, gives null.
            Datatypes.BasicDatatype.getInstanceStrict(paramFqn.externalFullName) ?: return null
            val project = psiMethod.project
            val returnType = psiMethod.returnType ?: return null
            // If the returned type cannot be unwrapped, no name is built.
            val type = returnType.unwrapType(project) ?: return null
            val returnFqn = Fqn.ofType(type, psiMethod, repositoryClass)
            return returnFqn.className.decapitalize() + parameter.name.capitalize()
        } else {
            return null
        }
    }

    override fun compareTo(other: DelegateComponent): Int {
        // Wrappers of other kinds compare as equal, as do wrappers without a method mapper (see
        // below).
        if (other !is RepositoryTypeWrapper) return 0
        val m1 = mapperInfo
        val m2 = other.mapperInfo
        // Each name maps to -1 minus its index: save gives -1, getReferenceById -2, findById -3
        // and an unlisted name -1 - (-1) = 0, so an ascending sort puts findById first and
        // unlisted methods last.
        return if (m1 is MapperMethodInfo && m2 is MapperMethodInfo) {
            (-1 - descendingPriorityMethods.indexOf(m1.psiMethod.name))
                .compareTo(-1 - descendingPriorityMethods.indexOf(m2.psiMethod.name))
        } else {
            0
        }
    }
}
