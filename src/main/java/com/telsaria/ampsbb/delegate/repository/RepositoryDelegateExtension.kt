/*
 * Plugs repository interfaces into smart delegation and offers to create new ones. delegateElement
 * and loadCandidates wrap the classes that RepositorySearch or BeanSearch recognise as
 * repositories into RepositoryDelegateClass. The methods of those classes are wrapped as
 * RepositoryPsiClassDelegateMethod. elementCreator builds one RepositoryDelegateCreator for each
 * persistence kind the module supports. Each creator opens a creation dialog in a chosen directory
 * and passes the resulting class back through a callback as a new wrapper. No delegation steps are
 * contributed.
 */
package com.telsaria.ampsbb.delegate.repository

import com.telsaria.ampjpb.action.creation.repository.RepositoryCreationDialog
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.PsiClassSmartDelegationExtension
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.application.SpringApplicationDelegateClass
import com.telsaria.ampsbb.delegate.bean.BeanDelegateClass
import com.telsaria.ampsbb.delegate.controller.ControllerDelegateClass
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiClassMethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.RepositoryPsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.service.ServiceDelegateClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiMethod
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class RepositoryDelegateExtension : PsiClassSmartDelegationExtension() {
	override val group: ElementGroup
		get() = GROUP
	override val delegateClass: Class<RepositoryDelegateClass>
		get() = RepositoryDelegateClass::class.java

	/**
	 * Input that is not a PsiClass, and any target request, yields null; otherwise
	 * RepositorySearch decides whether the class is wrapped.
	 */
	override fun delegateElement(element: Any, isTarget: Boolean): DelegateElement? {
		val psiClass = element as? PsiClass ?: return null
		if (isTarget) return null

		return if (RepositorySearch.isRepository(psiClass)) RepositoryDelegateClass(psiClass) else null
	}

	override fun loadCandidates(context: DelegationContext, searchInLibraries: Boolean, isTarget: Boolean): List<DelegateElement> {
		val bs = BeanSearch.getInstance(context.project)
		val scope = context.module.moduleScope
		// Repositories are searched only within the context module's scope, and each class found
		// gets a fresh wrapper.
		val repositories = bs.queryRepositories(scope)
		return repositories.map { psi -> RepositoryDelegateClass(psi) }.toList()
	}

	/**
	 * Matches exactly against these five types, so subclasses are rejected; the list is the same
	 * as the MyBatis extension's.
	 */
	override fun isAcceptedAsSource(targetClass: Class<out DelegateElement?>): Boolean {
		return listOf(
			BeanDelegateClass::class.java,
			PsiClassMethodGroup::class.java,
			ServiceDelegateClass::class.java,
			ControllerDelegateClass::class.java,
			SpringApplicationDelegateClass::class.java
		).contains(targetClass)
	}

	override fun delegationSteps(mutableContext: MutableDelegateContext): Collection<DelegateStep> {
		return emptyList()
	}

	/**
	 * Repository methods get the dedicated RepositoryPsiClassDelegateMethod wrapper instead of the
	 * plain PsiClassDelegateMethod.
	 */
	override fun psiClassDelegateMethod(group: MethodGroup?, sourceClass: PsiClass, psiMethod: PsiMethod): PsiClassDelegateMethod =
			RepositoryPsiClassDelegateMethod(group, sourceClass, psiMethod)

	override fun elementCreator(context: DelegationContext, isTarget: Boolean): List<SmartDelegationExtension.DelegateElementCreator> {
		// Creators are offered only for non-target requests.
		if (isTarget) return emptyList()

		val module = context.module
		val project = module.project
		val result = mutableListOf<SmartDelegationExtension.DelegateElementCreator>()

		// Each check is independent, so a module may receive zero to three creators, always in the
		// order JPA, MongoDB, JDBC; the JPA check goes through HProjectUtils rather than
		// DomainEntityType.isAvailable.
		if (HProjectUtils.isSpringDataJpaProject(project, module)) {
			result.add(RepositoryDelegateCreator(context, DomainEntityType.JPA))
		}

		if (DomainEntityType.MONGODB.isAvailable(project, module)) {
			result.add(RepositoryDelegateCreator(context, DomainEntityType.MONGODB))
		}

		if (DomainEntityType.JDBC.isAvailable(project, module)) {
			result.add(RepositoryDelegateCreator(context, DomainEntityType.JDBC))
		}

		return result
	}

	/**
	 * customizeDialog is run on the dialog after it is built and before it is shown, so callers
	 * can adjust it first; the default lambda does nothing.
	 */
	class RepositoryDelegateCreator(val context: DelegationContext,
									val domainType: DomainEntityType,
									val customizeDialog: RepositoryCreationDialog.() -> Unit = {}) : SmartDelegationExtension.DelegateElementCreator {
		// Any domain type other than MongoDB or JDBC falls back to the JPA label.
		override val name = when (domainType) {
			DomainEntityType.MONGODB -> EntityResourceBundle.message("create.mongo.repository")
			DomainEntityType.JDBC -> EntityResourceBundle.message("create.jdbc.repository")
			else -> EntityResourceBundle.message("create.jpa.repository")
		}

		override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
			textRenderer.append(name)
			textRenderer.icon = SpringIcons.BeanClasses.repositoryIcon
		}

		// When the current target wraps a class, the new repository goes into the directory of
		// that class's file; otherwise the guessed module directory is used, and the non-null
		// assertions throw if it cannot be found or converted.
		override fun createElement(createdElement: (DelegateElement) -> Unit) {
			val contextTarget = context.target?.element
			val dir: PsiDirectory = if (contextTarget is PsiDelegateClass) {
				contextTarget.psiClass.containingFile.containingDirectory
			} else {
				ProjectUtil.guessModuleDir(context.module)!!.toPsiDir(context.project)!!
			}

			val dialog = RepositoryCreationDialog(context.project, dir, domainType)
			dialog.customizeDialog()

			// A null result means the callback is never called; otherwise the class taken from the
			// first returned file is wrapped and passed to createdElement.
			val files = dialog.showAndGetResult()
			(files?.first()).firstClass?.also { pc ->
				createdElement(RepositoryDelegateClass(pc))
			}
		}
	}

	companion object {
		val GROUP = ElementGroup("Repositories", 100)
	}
}
