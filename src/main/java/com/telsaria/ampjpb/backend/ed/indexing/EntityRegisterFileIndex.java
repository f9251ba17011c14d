/*
 * Builds a scalar file-based index over XML files, keyed by entity class names registered in
 * persistence configuration. `map` passes each file's text to `searchEntityDefinitions`. That
 * method skips any file that contains no known persistence namespace. Otherwise it streams the XML
 * through `EntityFileKeyParser`, which collects the trimmed text inside `class` elements. Each
 * collected name gets the `P_` prefix, the same form `getPersistenceKey` builds, so a lookup key
 * can be made from an entity's qualified name.
 */
package com.telsaria.ampjpb.backend.ed.indexing;

import com.telsaria.ampjpb.util.JavaPersistence;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.intellij.util.text.CharArrayUtil;
import com.intellij.util.xml.NanoXmlBuilder;
import com.intellij.util.xml.NanoXmlUtil;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.n3.nanoxml.IXMLBuilder;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Index all file based configurations of JPA entities
 */
public abstract class EntityRegisterFileIndex extends ScalarIndexExtension<String>
        implements DataIndexer<String, Void, FileContent> {

    public static final Logger LOG = Logger.getInstance(EntityRegisterFileIndex.class);

    public static final String PERSISTENCE_XML_PREFIX = "P_";

    private static final String CLASS_TAG = "class";

    private final EnumeratorStringDescriptor keyDescriptor = new EnumeratorStringDescriptor();

    private final FileBasedIndex.InputFilter inputFilter = new DefaultFileTypeSpecificInputFilter(XmlFileType.INSTANCE);

    /**
     * For example, "a.b.Order" becomes "P_a.b.Order", matching the keys written by
     * `searchEntityDefinitions`.
     */
    public static String getPersistenceKey(String entityFqn) {
        return PERSISTENCE_XML_PREFIX + entityFqn;
    }

    @Override
    @NotNull
    public Map<String, Void> map(@NotNull FileContent inputData) {
        String text = inputData.getContentAsText().toString();

        // A null result means the file is not a persistence file and gets no keys. An empty list
        // means it is a persistence file with no class entries.
        List<String> entityKeys = searchEntityDefinitions(text);
        if (entityKeys == null) {
            return Collections.emptyMap();
        }

        LOG.debug("Found entity registrations in " + inputData.getFileName());

        Map<String, Void> res = new HashMap<>();
        if (entityKeys.isEmpty()) {
            // The key is built from the file's path, so an otherwise empty persistence file still
            // has an index entry of its own that no other file shares.
            res.put("<key of empty entity registration config '" + inputData.getFile().toString() + "'>", null);
        } else {
            // Repeated class names in one file collapse into a single map key.
            for (String key: entityKeys) {
                res.put(key, null);
            }
        }

        return res;
    }

    protected List<String> searchEntityDefinitions(String text) {
        // Plain substring check on the raw text before any parsing, so a namespace that appears
        // anywhere in the text, even inside an XML comment, counts.
        boolean isPersistence = StreamEx.of(JavaPersistence.PERSISTENCE_NAMESPACES)
                .anyMatch(text::contains);
        if (!isPersistence) {
            return null;
        }

        List<String> keys = new ArrayList<>(50);
        IXMLBuilder builder = new EntityFileKeyParser(keys);
        // The builder's callbacks append the found names to `keys` while the parse runs.
        NanoXmlUtil.parse(CharArrayUtil.readerFromCharSequence(text), builder);

        if (keys.isEmpty()) {
            return Collections.emptyList();
        }

        return StreamEx.of(keys)
                .map(s -> PERSISTENCE_XML_PREFIX + s)
                .toList();
    }

    @NotNull
    @Override
    public FileBasedIndex.InputFilter getInputFilter() {
        // Restricts indexing to files of the XML file type.
        return inputFilter;
    }

    @Override
    public boolean dependsOnFileContent() {
        return true;
    }

    @NotNull
    @Override
    public DataIndexer<String, Void, FileContent> getIndexer() {
        return this;
    }

    @NotNull
    @Override
    public KeyDescriptor<String> getKeyDescriptor() {
        return keyDescriptor;
    }

    /**
     * The version must be raised whenever the emitted keys change, so stored index data is
     * rebuilt.
     */
    @Override
    public int getVersion() {
        return 1;
    }


    protected static class EntityFileKeyParser implements NanoXmlBuilder {

        private final List<String> keys;
        /**
         * Set when a `class` element starts and cleared when any element ends, so text after a
         * nested child closes is not collected.
         */
        private boolean isEntity;

        public EntityFileKeyParser(List<String> keys) {
            this.keys = keys;
            this.isEntity = false;
        }

        @Override
        public void startElement(String name, String nsPrefix, String nsURI, String systemID, int lineNr) {
            if (CLASS_TAG.equals(name)) {
                isEntity = true;
            }
        }

        @Override
        public void endElement(String name, String nsPrefix, String nsURI) {
            isEntity = false;
        }

        @Override
        public void addPCData(Reader reader, String systemID, int lineNr) throws Exception {
            if (isEntity) {
                // The text chunk is trimmed before it is added, so surrounding whitespace is not
                // part of the key.
                String value = StreamUtil.readText(reader).trim();
                keys.add(value);
            }
        }
    }
}
