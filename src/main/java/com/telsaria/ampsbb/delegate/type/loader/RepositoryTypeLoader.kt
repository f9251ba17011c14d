/*
 * Offers repository methods that map a DTO to the entity behind the wanted type, each as a
 * RepositoryTypeWrapper. load resolves the entity and finds its repositories in project scope. It
 * then asks the provider registered for RepositoryDelegateClass for each repository's methods and
 * keeps those that take one argument and return the entity. createMapper matches the collection
 * shape of each survivor against the wanted type, using checkReturnType for single-value returns.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampintellij.util.toPsiClass
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.isVoid
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.RepositoryTypeWrapper
import com.telsaria.ampsbb.delegate.repository.RepositoryDelegateClass
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope

class RepositoryTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {

    private val project = context.project

    override fun load(): List<TypeWrapper> {
        // A wanted type with no entity behind it gives no candidates.
        val entityPsi = PsiHelper.getEntityPsi(typeWrapper.type, project)
            ?: return emptyList()

        val entityPsiClass = entityPsi.psiClass
        val entityPsiType = entityPsiClass.toPsiType()

        val repositories = RepositorySearch.getInstance(project)
            .getRepositories(GlobalSearchScope.projectScope(project), entityPsi.fqn)

        val target = context.target?.element
        val targetPsiDelegate = target?.asPsiDelegate()
        // The controller check runs once here and is passed to every createMapper call.
        val isTargetController = targetPsiDelegate?.psiClass?.let { BeanSearch.isController(it) } ?: false
        val targetDelegateModel = targetPsiDelegate?.let { DelegateElementModel(it) }

        // The local context is not yet in scope inside its own initializer, so context.module
        // reads the loader's context; the new context makes the repository the source and keeps
        // the original target.
        return repositories.flatMap { repository ->
            val context = DelegationContext(
                module = context.module,
                source = DelegateElementModel(RepositoryDelegateClass(repository)),
                target = targetDelegateModel
            )

            // With no provider registered, orEmpty turns the null result into no methods for this
            // repository.
            val provider = SmartDelegationExtension.provider(RepositoryDelegateClass::class.java)

            provider?.delegateMethods(context)
                .orEmpty()
                .asSequence()
                .filterIsInstance<PsiClassDelegateMethod>()
                .filter {
                    // Kept methods take exactly one argument, are not deprecated, and return a
                    // non-void type that resolves to a class and whose unwrapped form can hold the
                    // entity type.
                    it.psiMethod.parameterList.parametersCount == 1
                            && !it.psiMethod.isDeprecated
                            && it.psiMethod.returnType?.isVoid() == false
                            && it.returnPsiType.toPsiClass(project) != null
                            && it.returnPsiType.unwrapType(project).isAssignableFrom(entityPsiType)
                }
                .mapNotNull {
                    // The substituted type of the single parameter becomes the DTO type; the
                    // non-null assertion relies on the parameter count check above.
                    createMapper(
                        repositoryClass = repository,
                        dtoType = it.substitute(it.psiMethod.parameterList.getParameter(0)!!.type),
                        repositoryMethod = it,
                        isTargetController = isTargetController
                    )
                }
        }
    }

    private fun createMapper(
        repositoryClass: PsiClass,
        dtoType: PsiType,
        repositoryMethod: PsiClassDelegateMethod,
        isTargetController: Boolean
    ): RepositoryTypeWrapper? {
        val method = repositoryMethod.psiMethod

        if (method.parameterList.parametersCount != 1) {
            return null
        }

        val isTypeWrapperCollection = typeWrapper.type.isCollection()
        val isCollectionReturnType = repositoryMethod.returnPsiType.isCollection()

        // A wanted single value cannot come from a collection-returning method.
        if (!isTypeWrapperCollection && isCollectionReturnType) {
            return null
        }

        val returnType = repositoryMethod.substitute(repositoryMethod.returnPsiType)
        if (isCollectionReturnType) {
            if (typeWrapper.type.isAssignableFrom(returnType).not()) {
                return null
            }
        } else if (checkReturnType(returnType).not()) {
            return null
        }

        // Generic mapping means a collection is wanted but the method returns one element; wanting
        // List<User> from a method taking UserDto and returning User takes this branch, and
        // replaceGenericType is handed dtoType.
        val shouldUseGenericMapping = isTypeWrapperCollection && isCollectionReturnType.not()
        var type = if (shouldUseGenericMapping) {
            PsiHelper.replaceGenericType(typeWrapper.type, project, dtoType)
        } else {
            dtoType
        }

        if (isTargetController) {
            type = PsiHelper.replaceIterableToCollectionWrapType(type, project)
        }

        return RepositoryTypeWrapper(
            resultType = type,
            entityType = returnType,
            dtoType = dtoType,
            mapperInfo = MapperMethodInfo(repositoryClass, method),
            isCollectionMapping = shouldUseGenericMapping
        )
    }

    private fun checkReturnType(returnType: PsiType): Boolean {
        // The wanted type is unwrapped before comparing, and an Optional return is unwrapped too,
        // so an Optional<User> return is compared by its User argument.
        val entityType = typeWrapper.type.unwrapType(context.project)
        when {
            PsiHelper.isOptional(returnType) -> {
                return returnType.unwrapType(context.project).isAssignableFrom(entityType)
            }

            else -> {
                return returnType.isAssignableFrom(entityType)
            }
        }
    }

}
