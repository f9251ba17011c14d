/*
 * Extension helpers over IntelliJ PSI. They find the module source folder that holds an element,
 * pick a directory for new files, compute paths relative to that folder or to a file-system root,
 * find the element under the caret, keep elements behind smart pointers, and build navigation
 * presentations for methods. sourceRoot feeds both computeDirToCreateNewFile and
 * getClassPathRelativePath, and getElementWithType builds on getElementAtOffset. The method
 * presentation is built inside a read action, so callers need not hold one.
 */
@file:JvmName("HPsiUtil")

package com.telsaria.ampjpb.util

import com.intellij.ide.util.ModuleRendererFactory
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.newvfs.VfsPresentationUtil
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiFormatUtil
import com.intellij.psi.util.PsiFormatUtilBase
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.UIUtil
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

val PsiElement.sourceRoot: PsiDirectory?
    get() {
        // A directory is used as it is; any other element goes through its containing file, and an
        // element with no file gives null.
        val item: PsiFileSystemItem = this as? PsiDirectory ?: containingFile ?: return null
        val module = ModuleUtilCore.findModuleForPsiElement(item) ?: return null
        val vFile = item.virtualFile ?: return null
        // Returns the first source folder, in content-entry order, that contains the file. The
        // check is non-strict, so the folder itself matches; folders with no VirtualFile or PSI
        // directory are skipped.
        return ModuleRootManager.getInstance(module).contentEntries.asSequence()
                .flatMap { it.sourceFolders.asSequence().mapNotNull { it.file } }
                .filter { VfsUtil.isAncestor(it, vFile, false) }
                .mapNotNull { PsiManager.getInstance(project).findDirectory(it) }
                .firstOrNull()
    }

/**
 * Tries the file's own directory first, then the original file's directory (for a copy with no
 * directory of its own), and falls back to the source root.
 */
fun PsiElement.computeDirToCreateNewFile(): PsiDirectory? =
        containingFile?.containingDirectory
                ?: containingFile?.originalFile?.containingDirectory
                ?: sourceRoot

/**
 * Example: with a source root src/main/java and a file src/main/java/com/a/B.java, the result is
 * com/a/B.java. With no source root, a local file gives null and a non-local file, such as a jar
 * entry, gets a path from its file-system root.
 */
fun PsiFileSystemItem.getClassPathRelativePath(separatorChar: Char = '/'): String? {
    val sourceRoot = this.sourceRoot
    return if (sourceRoot != null) {
        VfsUtil.findRelativePath(sourceRoot.virtualFile, virtualFile, separatorChar)
    } else {
        if (virtualFile.isInLocalFileSystem) null
        else VfsUtil.findRelativePath(VfsUtil.getRootFile(virtualFile), virtualFile, separatorChar)
    }
}


/**
 * Null for a null receiver, a file that is not a class owner, or a file that declares no classes.
 */
val PsiFile?.firstClass: PsiClass?
    get() = (this as? PsiClassOwner)?.classes?.firstOrNull()

/**
 * Returns the caret element if it is a T, else its direct parent if that is a T, else the nearest
 * strict ancestor of type T; gives null when nothing is under the caret.
 */
inline fun <reified T : PsiElement> PsiFile.getElementWithType(editor: Editor): T? {
    val element = getElementAtOffset(editor) ?: return null

    if (element is T) {
        return element
    }

    val parent = element.parent

    return parent as? T ?: PsiTreeUtil.getParentOfType(element, T::class.java, true)
}

/**
 * Uses the primary caret's offset; findElementAt returns the leaf there, or null when no element
 * covers it.
 */
fun PsiFile.getElementAtOffset(editor: Editor): PsiElement? {
    val offset = editor.caretModel.offset

    return findElementAt(offset)
}

/**
 * A null receiver gives a PsiDelegate built with no argument; otherwise the delegate wraps the
 * element.
 */
fun <T : PsiElement> T?.psiDelegate(): PsiDelegate<T> = this?.let { PsiDelegate(it) } ?: PsiDelegate()

/**
 * The element is re-resolved through the pointer on each read, so it survives reparsing; a read
 * throws once the pointer can no longer restore it.
 */
fun <T : PsiElement> T.smartPointer(): ReadOnlyProperty<Any, T> = object : ReadOnlyProperty<Any, T> {
    private val pointer = SmartPointerManager.createPointer(this@smartPointer)

    override operator fun getValue(thisRef: Any, property: KProperty<*>): T =
            pointer.element ?: throw RuntimeException("Referenced psi element is not found")
}

fun SmartPsiElementPointer<PsiMethod>.toTargetPresentation(): TargetPresentation {
    // When the pointer no longer resolves, a presentation with empty text is returned.
    return element?.toTargetPresentation() ?: TargetPresentation.builder("").presentation()}

fun PsiMethod.toTargetPresentation(): TargetPresentation {
    return runReadAction {
        // The flags give the name and parameter types only, for example foo(String, int), with no
        // return type or parameter names.
        val methodText = PsiFormatUtil.formatMethod(this, PsiSubstitutor.EMPTY, 
                (PsiFormatUtilBase.SHOW_PARAMETERS
                        or PsiFormatUtilBase.SHOW_NAME),
                PsiFormatUtilBase.SHOW_TYPE)
        // Null for a method with no containing class, or whose class has no qualified name.
        val classQualifiedName = if (containingClass != null) containingClass!!.qualifiedName else null
        val moduleInfo = ModuleRendererFactory.findInstance(this).getModuleTextWithIcon(this)
        var virtualFile = PsiUtilCore.getVirtualFile(this)
        // Uses the file's configured background colour when one exists, and the list background
        // otherwise, also when there is no virtual file.
        val bgColor = if (virtualFile != null)
            (VfsPresentationUtil.getFileBackgroundColor(
                    getProject(), virtualFile) ?: UIUtil.getListBackground())
        else
            UIUtil.getListBackground()

        TargetPresentation.builder(methodText)
                .icon(getIcon(0))
                .locationText(moduleInfo?.text, moduleInfo?.icon)
                .backgroundColor(bgColor)
                .containerText(classQualifiedName)
                .containerTextAttributes(SimpleTextAttributes.GRAYED_ATTRIBUTES.toTextAttributes())
                .presentation()
    }
}
