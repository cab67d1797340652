/*
 * Builds a DOM document with the default factory, adds the name, owner and id attributes only when
 * they are not null, then the entry model and sub entry model, then the tag models. The default
 * Transformer writes the document into a StringWriter, and that string is returned. The element
 * and attribute names are package-private constants that the deserializer imports statically, so
 * both sides always agree on them.
 */
package com.peltedex.datastorage.impl.common;

import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.management.api.EntryModel;
import com.peltedex.datastorage.management.api.EntrySpaceModel;
import com.peltedex.datastorage.management.api.IndexAttributeModel;
import com.peltedex.datastorage.management.api.TagModel;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an entry space model as the XML that other nodes read with EntrySpaceModelDeserializer:
 * an entrySpaceModels element holding one entrySpaceModel with its entry models, their index
 * attributes in the order they were added, and its tag models.
 */
public class EntrySpaceModelSerializer {

	/**
	 * Renaming any of these changes the writer and reader together, but XML already written under
	 * the old names would no longer be read.
	 */
	static final String ENTRY_SPACE_MODELS = "entrySpaceModels";
	static final String ENTRY_SPACE_MODEL = "entrySpaceModel";
	static final String ENTRY_MODEL = "entryModel";
	static final String INDEX_ATTRIBUTE = "indexAttribute";
	static final String TAG_MODEL = "tagModel";
	static final String NAME = "name";
	static final String OWNER = "owner";
	static final String ID = "id";
	static final String ENTRY_TYPE = "entryType";
	static final String KEY_TYPE = "keyType";
	static final String TTL = "ttl";
	static final String ALIAS = "alias";
	static final String TYPE = "type";
	static final String DATA_LOCATION_TAG = "dataLocationTag";

	public String exportEntrySpaceModel(EntrySpaceModel entrySpaceModel) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(ENTRY_SPACE_MODELS);
			document.appendChild(root);
			Element modelElement = appendElement(root, ENTRY_SPACE_MODEL);
			setAttribute(modelElement, NAME, entrySpaceModel.getName());
			setAttribute(modelElement, OWNER, entrySpaceModel.getOwner());
			setAttribute(modelElement, ID, entrySpaceModel.getId());
			// The reader places each entry model by its entryType attribute, not by its position,
			// so the order here is not needed for reading back.
			appendEntryModel(modelElement, entrySpaceModel.getEntryModel());
			appendEntryModel(modelElement, entrySpaceModel.getSubEntryModel());
			if (entrySpaceModel.getTagModels() != null) {
				for (TagModel tagModel : entrySpaceModel.getTagModels()) {
					Element tagElement = appendElement(modelElement, TAG_MODEL);
					tagElement.setAttribute(NAME, tagModel.getName());
					// Written as "true" or "false". A tag model that is not a TagModelImpl is
					// always written as false, so it reads back as a TagModelImpl that is not a
					// data location tag.
					tagElement.setAttribute(DATA_LOCATION_TAG, String.valueOf(
							tagModel instanceof TagModelImpl && ((TagModelImpl) tagModel).isDataLocationTag()));
				}
			}
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (ParserConfigurationException e) {
			throw new DataStorageRuntimeException(e);
		} catch (TransformerException e) {
			throw new DataStorageRuntimeException(e);
		}
	}

	private void appendEntryModel(Element modelElement, EntryModel entryModel) {
		// A missing model writes no element, so a space without a sub entry model has just one
		// entryModel element.
		if (entryModel == null) {
			return;
		}
		Element entryElement = appendElement(modelElement, ENTRY_MODEL);
		// Enum constant names are written so that the reader's valueOf maps them back; the TTL is
		// written in seconds as a decimal string.
		entryElement.setAttribute(ENTRY_TYPE, entryModel.getEntryType().name());
		entryElement.setAttribute(KEY_TYPE, entryModel.getKeyType().name());
		entryElement.setAttribute(TTL, String.valueOf(entryModel.getTTL()));
		if (entryModel.getIndexAttributeModels() != null) {
			// The index names themselves are not written; the reader gives them again by position,
			// so they match only while this loop follows the order of addition, as
			// EntryModelImpl's collection does.
			for (IndexAttributeModel indexAttributeModel : entryModel.getIndexAttributeModels()) {
				Element indexElement = appendElement(entryElement, INDEX_ATTRIBUTE);
				indexElement.setAttribute(ALIAS, indexAttributeModel.getAlias());
				indexElement.setAttribute(TYPE, indexAttributeModel.getType().name());
			}
		}
	}

	private Element appendElement(Element parent, String name) {
		// DOM requires a node to be created by the document it joins, so the parent's owner
		// document creates it.
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}

	/**
	 * A null value is left out, so that it reads back as null.
	 */
	private void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}
}
