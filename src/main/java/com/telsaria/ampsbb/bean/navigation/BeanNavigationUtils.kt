/*
 * Shared helpers for bean navigation: finding the class at the caret, showing error balloons and
 * popups for toolbar actions, detecting @Bean factory methods through meta-annotations, and
 * resolving an injection point to the element to open. getNavigationElement tries Spring Data
 * repositories, then the ObjectProvider type argument, then beans from BeanSearch sorted
 * writable-first and preferring the injected bean name, and finally falls back to a MapStruct
 * mapper or the declared class.
 */
package com.telsaria.ampsbb.bean.navigation

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.type
import com.telsaria.ampsbb.bean.injection.BeanNamingService
import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclaration
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.openapi.util.NlsContexts
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.PsiUtil
import com.intellij.psi.util.getParentOfType
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.PsiNavigateUtil
import java.awt.Point
import kotlin.comparisons.compareValues
import kotlin.math.max
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.toUElementOfType

object BeanNavigationUtils {

    /**
     * The group is looked up by id from ActionManager on each access, so callers always see the
     * currently registered group and its children.
     */
    val beanNavigationActionGroup: DefaultActionGroup
        get() = ActionManager.getInstance().getAction("com.telsaria.ampsbb.bean.navigation.group") as DefaultActionGroup

    val beanNavigationActions: Array<AnAction>
        get() = beanNavigationActionGroup.getChildren(ActionManager.getInstance())
}

val AnActionEvent.editor: Editor?
    get() = getData(PlatformDataKeys.EDITOR)

/**
 * Checks three cases in order, returning from inside the let: a caret in a field declaration gives
 * the class of the field's type, a caret on a class name gives that class, and otherwise the
 * enclosing class only when the caret is on its header, at or before the opening brace.
 */
fun AnActionEvent.psiClassAtCaret(): PsiClass? {
    val editor = editor ?: return null
    val file = getData(PlatformDataKeys.PSI_FILE)

    val caretOffset = editor.caretModel.offset

    return file?.findElementAt(caretOffset)
        ?.let { element ->
            val classField = element.getUastParentOfType<UField>()
            if (classField != null) {
                val psiElement = classField.javaPsi
                if (psiElement is PsiField) {
                    val fieldType = psiElement.type
                    return fieldType?.let { PsiUtil.resolveClassInType(fieldType) }
                }
                // A field whose Java PSI is not a PsiField yields null rather than falling through
                // to the class checks.
                return null
            }

            val identifier = element.toUElement(UIdentifier::class.java)
            if (identifier != null) {
                return identifier.uastParent?.javaPsi as? PsiClass
            }

            val psiClass = element.getParentOfType<PsiClass>(true)
            // Is -1 when there is no class or no brace, so the check fails for every caret; with
            // the brace at offset 40, caret 25 returns the class and caret 55 returns null.
            val classDeclarationEndOffset = psiClass?.lBrace?.textRange?.startOffset ?: -1
            if (caretOffset <= classDeclarationEndOffset) {
                return psiClass
            }
            return null
        }
}

fun AnActionEvent.showToolbarActionError(@NlsContexts.Label message: String) {
    // The balloon is not animated, does not take focus, and hides on any outside click or key.
    val balloon = JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder(message, null, MessageType.ERROR.popupBackground, null)
        .setAnimationCycle(0)
        .setHideOnKeyOutside(true)
        .setHideOnClickOutside(true)
        .setRequestFocus(false)
        .createBalloon()

    val component = inputEvent?.component
    val size = component?.size
    if (component != null && size != null) {
        // Anchored below the source component at its horizontal middle but at least 10 px in: a 24
        // px wide button gives (12, 24) and a 16 px one gives (10, height).
        val point = Point(max(10, size.width / 2), size.height)
        balloon.show(RelativePoint(component, point), Balloon.Position.below)
    } else {
        // Without an input component the balloon is centred on the editor; with neither, nothing
        // is shown.
        editor?.component?.let { balloon.showInCenterOf(it) }
    }
}

fun PsiMethod.isBeanMethod(): Boolean {
    val uMethod = this.toUElement(UMethod::class.java)
    // False when the method has no UAST form.
    return uMethod?.isBeanMethod() ?: false
}

fun UMethod.isBeanMethod(): Boolean {
    val provideAnnotationQName = "org.springframework.context.annotation.Bean"
    return this.uAnnotations.any { it.isProvideAnnotation(provideAnnotationQName) }
}

// Designed for transitive search of `org.springframework.context.annotation.Bean` meta-annotations:
//
//    @Component
//    @Scope(value = ConfigurableBeanFactory.SCOPE_SINGLETON)
//    @Bean
//    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
//    public @interface AppSingleton {
//    }
fun UAnnotation.isProvideAnnotation(annotationQName: String, seenAnnotations: Set<String> = emptySet()): Boolean {
    // An unresolved annotation has no qualified name and never matches.
    val myQualifiedName = qualifiedName ?: return false
    if (myQualifiedName == annotationQName) return true
    // seenAnnotations holds the annotations on the current path, which stops recursion on cycles
    // such as A annotated with B annotated with A.
    if (seenAnnotations.contains(myQualifiedName)) return false

    val annotationClass = resolve()?.toUElementOfType<UClass>()

    // Recurses into the annotations on the annotation's own declaration; for @AppSingleton above,
    // @Bean is found one level down and the result is true.
    return annotationClass?.uAnnotations?.any { it.isProvideAnnotation(annotationQName, seenAnnotations + myQualifiedName) } == true
}

fun PsiMethod.isAutowiredMethod(): Boolean {
    return this.hasAnnotation("org.springframework.beans.factory.annotation.Autowired")
}

fun PsiElement.navigate(requestFocus: Boolean) {
    // The navigation element, such as source for a compiled class, is preferred when it is
    // Navigatable.
    val navElement = navigationElement
    if (navElement is Navigatable) {
        navElement.navigate(requestFocus)
    } else {
        PsiNavigateUtil.navigate(this, requestFocus)
    }
}

fun JBPopup.showInBestPositionForEditorToolbarAction(e: AnActionEvent) {
    // On the editor toolbar the popup is anchored to the action button; elsewhere its position
    // comes from the data context.
    when (e.place) {
        ActionPlaces.EDITOR_TOOLBAR -> PopupUtil.showForActionButtonEvent(this, e)
        else -> this.showInBestPositionFor(e.dataContext)
    }
}

fun InjectionDeclaration.getNavigationElement(psiElement: PsiElement = this.psiElement): PsiElement? {
    val project = psiElement.project
    val type = this.type
    val psiClass = type.toPsiClass(project)

    // Spring Data repositories navigate to the repository type itself, with no bean search.
    if (psiClass != null && InjectionUtils.isSpringDataRepository(psiClass)) {
        return psiClass.navigationElement
    }

    if (isObjectProviderType(type)) {
        if (type !is PsiClassType) return null
        return resolveProvidedObjectClass(type)?.navigationElement
    }

    val beanNamingService = BeanNamingService.getInstance(project)
    val beanName = beanNamingService.getBeanName(psiElement)
    val beanSearch = BeanSearch.getInstance(project)
    val scope = psiElement.resolveScope
    // Candidates are beans assignable to the injected type; the stable sort puts writable
    // navigation elements first, because false orders before true.
    val beanInfos = beanSearch.queryAllBeans(scope)
        .filter { beanInfo -> isSuitableBean(type, beanInfo) }
        .sortedWith { o1, o2 ->
            compareValues(
                o1.navigationElement?.let { !it.isNavigationElementWritable() } ?: false,
                o2.navigationElement?.let { !it.isNavigationElementWritable() } ?: false
            )
        }

    // A bean whose name matches the injection's bean name wins even if it sorts later; otherwise
    // the first candidate with a navigation element is used, then a MapStruct mapper, then the
    // declared class.
    val preferredBeanInfo = if (beanName != null) beanInfos.firstOrNull { it.beanName == beanName } else null
    val navigationElement = preferredBeanInfo?.navigationElement
        ?: beanInfos.mapNotNull { it.navigationElement }.firstOrNull()
        ?: tryFindAlternative(psiClass)
        ?: psiClass

    // The chosen element is mapped once more to its own navigation element.
    return navigationElement?.navigationElement
}

/**
 * Substitutes the class's first type parameter with the type's argument, so
 * ObjectProvider<OrderService> resolves to OrderService; an argument that is not a class type
 * gives null.
 */
private fun resolveProvidedObjectClass(objectProviderType: PsiClassType): PsiClass? {
    val objectProviderClass = objectProviderType.resolve()
    val substitutor = objectProviderType.resolveGenerics().substitutor
    val providedObjectType = objectProviderClass?.typeParameters?.firstOrNull()
        ?.let { substitutor.substitute(it) }
    return (providedObjectType as? PsiClassType)?.resolve()
}

private fun isObjectProviderType(type: PsiType?) =
    PsiTypesUtil.classNameEquals(type, "org.springframework.beans.factory.ObjectProvider")

/**
 * Only MapStruct mapper classes serve as a fallback; any other class gives null.
 */
private fun tryFindAlternative(psiClass: PsiClass?): PsiClass? {
    psiClass ?: return null

    if (MapStructUtil.isMapStructMapper(psiClass)) {
        return psiClass
    }

    return null
}

/**
 * A bean qualifies when the injected type is assignable from its class type, so an interface
 * injection matches every implementing bean; beans without a class are excluded.
 */
private fun isSuitableBean(type: PsiType, info: BeanInfo): Boolean {
    val beanType = info.beanClass?.type
    return beanType != null && type.isAssignableFrom(beanType)
}
