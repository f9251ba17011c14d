// Part of the XML stand-in: an XML element, its attributes, sub-tags and text; new parts are made from text and
// inserted on lines of their own.
package com.intellij.xml.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.xml.XmlElementDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class XmlTagImpl extends ASTWrapperPsiElement implements XmlTag {
    /**
     * Sub-tags added by addSubTag get this fixed indent step, whereas IntelliJ lays out added PSI
     * through its formatter and code style settings.
     */
    private static final String INDENT = "    ";

    public XmlTagImpl(ASTNode node) {
        super(node);
    }

    private ASTNode nameNode() {
        return getNode().findChildByType(XmlTokenType.XML_NAME);
    }

    @Override
    public @NotNull String getName() {
        ASTNode name = nameNode();
        return name == null ? "" : name.getText();
    }

    @Override
    public PsiElement setName(String name) {
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getElementType() == XmlTokenType.XML_NAME && child instanceof LeafElement) {
                ((LeafElement) child).replaceWithText(name);
            }
        }
        return this;
    }

    @Override
    public @NotNull String getLocalName() {
        String name = getName();
        return name.substring(name.indexOf(':') + 1);
    }

    @Override
    public @NotNull String getNamespacePrefix() {
        String name = getName();
        int colon = name.indexOf(':');
        return colon < 0 ? "" : name.substring(0, colon);
    }

    @Override
    public @NotNull String getNamespace() {
        String namespace = getNamespaceByPrefix(getNamespacePrefix());
        return namespace == null ? "" : namespace;
    }

    /**
     * Only xmlns attributes on this tag and its ancestors are read here, so the prefix xml, which
     * the Namespaces in XML standard binds without any declaration, gives null unless it is
     * declared.
     */
    @Override
    public @Nullable String getNamespaceByPrefix(@NotNull String prefix) {
        String declaration = prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
        for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
            String value = tag.getAttributeValue(declaration);
            if (value != null) return value;
        }
        return prefix.isEmpty() ? "" : null;
    }

    /** The prefix declared for the namespace here or above, or null. */
    private @Nullable String prefixOf(String namespace) {
        for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
            for (XmlAttribute attribute : tag.getAttributes()) {
                if (namespace.equals(attribute.getValue())) {
                    if (attribute.getName().equals("xmlns")) return "";
                    if (attribute.getName().startsWith("xmlns:")) return attribute.getLocalName();
                }
            }
        }
        return null;
    }

    @Override
    public XmlAttribute @NotNull [] getAttributes() {
        List<XmlAttribute> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof XmlAttribute) result.add((XmlAttribute) child);
        }
        return result.toArray(XmlAttribute.EMPTY_ARRAY);
    }

    @Override
    public @Nullable XmlAttribute getAttribute(@NotNull String qname) {
        for (XmlAttribute attribute : getAttributes()) {
            if (attribute.getName().equals(qname)) return attribute;
        }
        return null;
    }

    @Override
    public @Nullable XmlAttribute getAttribute(@NotNull String name, @Nullable String namespace) {
        if (namespace == null || namespace.isEmpty() || namespace.equals(getNamespace())) {
            XmlAttribute plain = getAttribute(name);
            if (plain != null || namespace == null || namespace.isEmpty()) return plain;
        }
        for (XmlAttribute attribute : getAttributes()) {
            if (attribute.getLocalName().equals(name) && attribute.getNamespace().equals(namespace)) return attribute;
        }
        return null;
    }

    @Override
    public @Nullable String getAttributeValue(@NotNull String qname) {
        XmlAttribute attribute = getAttribute(qname);
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public @Nullable String getAttributeValue(@NotNull String name, @Nullable String namespace) {
        XmlAttribute attribute = getAttribute(name, namespace);
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public XmlAttribute setAttribute(@NotNull String qname, @Nullable String value) {
        XmlAttribute existing = getAttribute(qname);
        if (value == null) {
            if (existing != null) {
                PsiElement before = existing.getPrevSibling();
                if (before instanceof PsiWhiteSpace) before.delete();
                existing.delete();
            }
            return null;
        }
        if (existing != null) {
            existing.setValue(value);
            return existing;
        }
        XmlTag made = parseTag("<dummy " + qname + "=\"" + XmlTreeBuilder.escape(value, true) + "\"/>");
        ASTNode end = getNode().findChildByType(XmlTokenType.XML_TAG_END);
        ASTNode emptyEnd = getNode().findChildByType(XmlTokenType.XML_EMPTY_ELEMENT_END);
        ASTNode anchor = emptyEnd != null ? emptyEnd : end;
        ASTNode copy = made.getAttributes()[0].getNode().copyElement();
        getNode().addChild(copy, anchor);
        getNode().addLeaf(XmlTokenType.XML_WHITE_SPACE, " ", copy);
        return (XmlAttribute) copy.getPsi();
    }

    @Override
    public XmlAttribute setAttribute(@NotNull String name, @Nullable String namespace, @Nullable String value) {
        if (namespace == null || namespace.isEmpty() || namespace.equals(getNamespace())) return setAttribute(name, value);
        String prefix = prefixOf(namespace);
        return setAttribute(prefix == null || prefix.isEmpty() ? name : prefix + ":" + name, value);
    }

    @Override
    public XmlTag @NotNull [] getSubTags() {
        List<XmlTag> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof XmlTag) result.add((XmlTag) child);
        }
        return result.toArray(XmlTag.EMPTY);
    }

    @Override
    public XmlTag @NotNull [] findSubTags(@NotNull String qname) {
        List<XmlTag> result = new ArrayList<>();
        for (XmlTag tag : getSubTags()) {
            if (tag.getName().equals(qname)) result.add(tag);
        }
        return result.toArray(XmlTag.EMPTY);
    }

    @Override
    public XmlTag @NotNull [] findSubTags(@NotNull String localName, @Nullable String namespace) {
        List<XmlTag> result = new ArrayList<>();
        for (XmlTag tag : getSubTags()) {
            if (tag.getLocalName().equals(localName) && (namespace == null || namespace.equals(tag.getNamespace()))) result.add(tag);
        }
        return result.toArray(XmlTag.EMPTY);
    }

    @Override
    public @Nullable XmlTag findFirstSubTag(@NotNull String qname) {
        XmlTag[] tags = findSubTags(qname);
        return tags.length == 0 ? null : tags[0];
    }

    @Override
    public @Nullable String getSubTagText(@NotNull String qname) {
        XmlTag tag = findFirstSubTag(qname);
        return tag == null ? null : tag.getValue().getTrimmedText();
    }

    @Override
    public @NotNull XmlTagValue getValue() {
        return new XmlTagValue() {
            @Override
            public @NotNull String getText() {
                ASTNode start = getNode().findChildByType(XmlTokenType.XML_TAG_END);
                ASTNode end = getNode().findChildByType(XmlTokenType.XML_END_TAG_START);
                if (start == null || end == null) return "";
                int base = getNode().getStartOffset();
                return XmlTagImpl.this.getText().substring(start.getStartOffset() + 1 - base, end.getStartOffset() - base);
            }

            @Override
            public @NotNull String getTrimmedText() {
                StringBuilder value = new StringBuilder();
                for (XmlText text : getTextElements()) value.append(text.getValue());
                return value.toString().trim();
            }

            @Override
            public void setText(@NotNull String value) {
                ASTNode end = open();
                ASTNode start = getNode().findChildByType(XmlTokenType.XML_TAG_END);
                ASTNode first = start.getTreeNext();
                if (first != end) getNode().removeRange(first, end);
                if (!value.isEmpty()) {
                    XmlTag made = parseTag("<dummy>" + XmlTreeBuilder.escape(value, false) + "</dummy>");
                    getNode().addChild(made.getValue().getTextElements()[0].getNode().copyElement(), end);
                }
            }

            @Override
            public XmlText @NotNull [] getTextElements() {
                List<XmlText> result = new ArrayList<>();
                for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof XmlText) result.add((XmlText) child);
                }
                return result.toArray(new XmlText[0]);
            }
        };
    }

    /** Turns <a/> into <a></a>; returns the "</" of the end tag. */
    private ASTNode open() {
        ASTNode endStart = getNode().findChildByType(XmlTokenType.XML_END_TAG_START);
        if (endStart != null) return endStart;
        ASTNode emptyEnd = getNode().findChildByType(XmlTokenType.XML_EMPTY_ELEMENT_END);
        getNode().addLeaf(XmlTokenType.XML_TAG_END, ">", emptyEnd);
        getNode().addLeaf(XmlTokenType.XML_END_TAG_START, "</", emptyEnd);
        getNode().addLeaf(XmlTokenType.XML_NAME, getName(), emptyEnd);
        getNode().addLeaf(XmlTokenType.XML_TAG_END, ">", emptyEnd);
        getNode().removeChild(emptyEnd);
        return getNode().findChildByType(XmlTokenType.XML_END_TAG_START);
    }

    private XmlTag parseTag(String text) {
        XmlFile file = (XmlFile) PsiFileFactory.getInstance(getProject()).createFileFromText("dummy.xml", XMLLanguage.INSTANCE, text);
        XmlTag tag = file.getRootTag();
        if (tag == null) throw new IllegalArgumentException("Incorrect XML: " + text);
        return tag;
    }

    @Override
    public @NotNull XmlTag createChildTag(@NotNull String localName, @Nullable String namespace, @Nullable String bodyText,
                                          boolean enforceNamespacesDeep) {
        String qname = localName;
        String declaration = "";
        if (namespace != null && !namespace.isEmpty() && !namespace.equals(getNamespace())) {
            String prefix = prefixOf(namespace);
            if (prefix == null) declaration = " xmlns=\"" + XmlTreeBuilder.escape(namespace, true) + "\"";
            else if (!prefix.isEmpty()) qname = prefix + ":" + localName;
        } else if (!getNamespacePrefix().isEmpty()) {
            qname = getNamespacePrefix() + ":" + localName;
        }
        String text = bodyText == null || bodyText.isEmpty()
                ? "<" + qname + declaration + "/>"
                : "<" + qname + declaration + ">" + bodyText + "</" + qname + ">";
        return parseTag(text);
    }

    /** The white space of this tag's line before it. */
    private String indent() {
        PsiElement before = getPrevSibling();
        if (before instanceof PsiWhiteSpace) {
            String text = before.getText();
            int line = text.lastIndexOf('\n');
            if (line >= 0) return text.substring(line + 1);
        }
        return "";
    }

    @Override
    public @NotNull XmlTag addSubTag(@NotNull XmlTag subTag, boolean first) {
        XmlTag[] tags = getSubTags();
        if (tags.length > 0) return (XmlTag) (first ? addBefore(subTag, tags[0]) : addAfter(subTag, tags[tags.length - 1]));
        ASTNode end = open();
        ASTNode copy = subTag.getNode().copyElement();
        getNode().addChild(copy, end);
        String indent = indent();
        getNode().addLeaf(XmlTokenType.XML_WHITE_SPACE, "\n" + indent + INDENT, copy);
        if (!(copy.getTreeNext().getPsi() instanceof PsiWhiteSpace)) {
            getNode().addLeaf(XmlTokenType.XML_WHITE_SPACE, "\n" + indent, end);
        }
        return (XmlTag) copy.getPsi();
    }

    /** A tag added to a tag goes in as its last sub-tag. */
    @Override
    public PsiElement add(@NotNull PsiElement element) {
        return element instanceof XmlTag tag ? addSubTag(tag, false) : super.add(element);
    }

    /** A tag added among the sub-tags gets a line of its own, indented as its neighbour. */
    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        String indent = anchor instanceof XmlTagImpl ? ((XmlTagImpl) anchor).indent() : "";
        PsiElement added = super.addBefore(element, anchor);
        if (added instanceof XmlTag && anchor instanceof XmlTag) {
            getNode().addLeaf(XmlTokenType.XML_WHITE_SPACE, "\n" + indent, anchor.getNode());
        }
        return added;
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        PsiElement added = super.addAfter(element, anchor);
        if (added instanceof XmlTag && anchor instanceof XmlTag) {
            getNode().addLeaf(XmlTokenType.XML_WHITE_SPACE, "\n" + ((XmlTagImpl) anchor).indent(), added.getNode());
        }
        return added;
    }

    @Override
    public void delete() {
        PsiElement before = getPrevSibling();
        super.delete();
        if (before instanceof PsiWhiteSpace && before.getText().contains("\n")) before.delete();
    }

    @Override
    public @Nullable XmlTag getParentTag() {
        PsiElement parent = getParent();
        return parent instanceof XmlTag ? (XmlTag) parent : null;
    }

    @Override
    public boolean isEmpty() {
        return getNode().findChildByType(XmlTokenType.XML_EMPTY_ELEMENT_END) != null;
    }

    /**
     * Always null in this stub, whereas IntelliJ looks the descriptor up through the tag's
     * namespace and schema.
     */
    @Override
    public @Nullable XmlElementDescriptor getDescriptor() {
        return null;
    }
}
