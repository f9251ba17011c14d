// Stand-in for the dotenv plug-in's DotEnvFile: a .env file, its KEY=VALUE lines as DotEnvProperty elements.
package ru.adelf.idea.dotenv.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.tree.FileElement;
import ru.adelf.idea.dotenv.DotEnvFileType;
import ru.adelf.idea.dotenv.DotEnvLanguage;
import ru.adelf.idea.dotenv.psi.impl.DotEnvParserDefinition;

public class DotEnvFile extends PsiFileBase {
    public DotEnvFile(FileViewProvider viewProvider) {
        super(viewProvider, DotEnvLanguage.INSTANCE);
    }

    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        DotEnvParserDefinition.build(root, text);
    }

    @Override
    public FileType getFileType() {
        return DotEnvFileType.INSTANCE;
    }
}
