// Stand-in for the dotenv plug-in's DotEnvLanguage: .env files; loading it registers their parser definition and extension.
package ru.adelf.idea.dotenv

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.psi.impl.PsiManagerImpl
import ru.adelf.idea.dotenv.psi.impl.DotEnvParserDefinition

object DotEnvLanguage : Language("DotEnv") {
    /**
     * Registers at load here, whereas the real plug-in declares these in its plugin descriptor.
     */
    init {
        LanguageParserDefinitions.INSTANCE.addExplicitExtension(this, DotEnvParserDefinition())
        PsiManagerImpl.FileLanguages.register("env", this)
    }
}
