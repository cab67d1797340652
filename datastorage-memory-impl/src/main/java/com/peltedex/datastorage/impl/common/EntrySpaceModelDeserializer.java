/*
 * Parses the XML with the default DocumentBuilderFactory and rebuilds each entrySpaceModel element
 * as an InternalEntrySpaceModelImpl. Absent name, owner or id attributes become null, which
 * matches the serializer's habit of leaving null values out. Each entryModel element is rebuilt
 * with its key type, entry type, TTL and index attributes, then set as the entry model or the sub
 * entry model according to its entry type. Each tagModel element becomes a TagModelImpl carrying
 * its data location flag. Parse failures come out as DataStorageRuntimeException.
 */
package com.peltedex.datastorage.impl.common;

import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.ALIAS;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.DATA_LOCATION_TAG;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.ENTRY_MODEL;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.ENTRY_SPACE_MODEL;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.ENTRY_TYPE;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.ID;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.INDEX_ATTRIBUTE;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.KEY_TYPE;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.NAME;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.OWNER;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.TAG_MODEL;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.TTL;
import static com.peltedex.datastorage.impl.common.EntrySpaceModelSerializer.TYPE;

import com.peltedex.datastorage.api.DataStorageRuntimeException;
import com.peltedex.datastorage.api.EntryType;
import com.peltedex.datastorage.api.ValueType;
import com.peltedex.datastorage.common.InternalEntrySpaceModel;
import com.peltedex.datastorage.impl.common.internal.InternalEntrySpaceModelImpl;
import com.peltedex.datastorage.management.api.TagModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads back the entry space models that EntrySpaceModelSerializer wrote.
 */
public class EntrySpaceModelDeserializer {

	public List<InternalEntrySpaceModel> deserialize(String modelXml) {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(modelXml)));
		} catch (ParserConfigurationException e) {
			throw new DataStorageRuntimeException(e);
		} catch (SAXException e) {
			throw new DataStorageRuntimeException(e);
		} catch (IOException e) {
			throw new DataStorageRuntimeException(e);
		}
		List<InternalEntrySpaceModel> models = new ArrayList<InternalEntrySpaceModel>();
		// This searches every descendant in document order, so a string may hold any number of
		// models. A document with none gives an empty list.
		NodeList modelElements = document.getElementsByTagName(ENTRY_SPACE_MODEL);
		for (int i = 0; i < modelElements.getLength(); i++) {
			models.add(readEntrySpaceModel((Element) modelElements.item(i)));
		}
		return models;
	}

	private InternalEntrySpaceModel readEntrySpaceModel(Element modelElement) {
		InternalEntrySpaceModelImpl model = new InternalEntrySpaceModelImpl(getAttribute(modelElement, NAME),
				getAttribute(modelElement, OWNER));
		model.setId(getAttribute(modelElement, ID));
		NodeList entryElements = modelElement.getElementsByTagName(ENTRY_MODEL);
		for (int i = 0; i < entryElements.getLength(); i++) {
			Element entryElement = (Element) entryElements.item(i);
			// A key type or entry type that names no enum constant makes valueOf throw
			// IllegalArgumentException, and a TTL that is not a number makes parseLong throw
			// NumberFormatException; neither is wrapped.
			EntryModelImpl entryModel = new EntryModelImpl(ValueType.valueOf(entryElement.getAttribute(KEY_TYPE)),
					EntryType.valueOf(entryElement.getAttribute(ENTRY_TYPE)));
			entryModel.setTTL(Long.parseLong(entryElement.getAttribute(TTL)));
			NodeList indexElements = entryElement.getElementsByTagName(INDEX_ATTRIBUTE);
			for (int j = 0; j < indexElements.getLength(); j++) {
				Element indexElement = (Element) indexElements.item(j);
				// addIndexAttribute names each index by position, so document order decides the
				// names. Example: aliases "a" then "b" become index1 and index2, as they were on
				// the writing side.
				entryModel.addIndexAttribute(indexElement.getAttribute(ALIAS), ValueType.valueOf(indexElement.getAttribute(TYPE)));
			}
			// Any type other than ENTRY goes to the sub entry model. If two elements have the same
			// type, the later one wins.
			if (entryModel.getEntryType() == EntryType.ENTRY) {
				model.setEntryModel(entryModel);
			} else {
				model.setSubEntryModel(entryModel);
			}
		}
		NodeList tagElements = modelElement.getElementsByTagName(TAG_MODEL);
		// With no tagModel elements this is an empty array, not null, even for a model that was
		// written with null tag models.
		TagModel[] tagModels = new TagModel[tagElements.getLength()];
		for (int i = 0; i < tagModels.length; i++) {
			Element tagElement = (Element) tagElements.item(i);
			// parseBoolean answers true only for "true", ignoring case, so a missing flag reads as
			// false.
			tagModels[i] = new TagModelImpl(tagElement.getAttribute(NAME),
					Boolean.parseBoolean(tagElement.getAttribute(DATA_LOCATION_TAG)));
		}
		model.setTagModels(tagModels);
		return model;
	}

	private String getAttribute(Element element, String name) {
		// Checking hasAttribute first gives null for an absent attribute, rather than what DOM's
		// getAttribute returns in that case.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
