// Stand-in for the IntelliJ Platform's XmlTag: an XML element with its attributes, sub-tags and text.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;
import com.intellij.xml.XmlElementDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlTag extends XmlElement, PsiNamedElement {
    XmlTag[] EMPTY = new XmlTag[0];

    @Override
    @NotNull String getName();

    @NotNull String getLocalName();

    /** The namespace URI of the tag, "" where it has none. */
    @NotNull String getNamespace();

    @NotNull String getNamespacePrefix();

    @Nullable String getNamespaceByPrefix(@NotNull String prefix);

    XmlAttribute @NotNull [] getAttributes();

    @Nullable XmlAttribute getAttribute(@NotNull String qname);

    @Nullable XmlAttribute getAttribute(@NotNull String name, @Nullable String namespace);

    @Nullable String getAttributeValue(@NotNull String qname);

    @Nullable String getAttributeValue(@NotNull String name, @Nullable String namespace);

    /** Sets the attribute (a null value removes it); returns the attribute, or null when removed. */
    XmlAttribute setAttribute(@NotNull String qname, @Nullable String value);

    XmlAttribute setAttribute(@NotNull String name, @Nullable String namespace, @Nullable String value);

    XmlTag @NotNull [] getSubTags();

    XmlTag @NotNull [] findSubTags(@NotNull String qname);

    XmlTag @NotNull [] findSubTags(@NotNull String localName, @Nullable String namespace);

    @Nullable XmlTag findFirstSubTag(@NotNull String qname);

    @Nullable String getSubTagText(@NotNull String qname);

    @NotNull XmlTagValue getValue();

    /** A new tag, not yet in the tree, in the namespace given (or this tag's), with the body text given. */
    @NotNull XmlTag createChildTag(@NotNull String localName, @Nullable String namespace, @Nullable String bodyText,
                                   boolean enforceNamespacesDeep);

    /** Adds a copy of the tag first or last among the sub-tags; returns the added tag. */
    @NotNull XmlTag addSubTag(@NotNull XmlTag subTag, boolean first);

    @Nullable XmlTag getParentTag();

    boolean isEmpty();

    @Nullable XmlElementDescriptor getDescriptor();
}
