package com.peltedex.datastorage.impl.common.internal;

import com.peltedex.datastorage.management.api.EntrySpaceModel;

/**
 * Builds the internal copy of an entry space model.
 */
public final class InternalEntrySpaceModelBuilder {

	private final EntrySpaceModel entrySpaceModel;

	private InternalEntrySpaceModelBuilder(EntrySpaceModel entrySpaceModel) {
		this.entrySpaceModel = entrySpaceModel;
	}

	public static InternalEntrySpaceModelBuilder from(EntrySpaceModel entrySpaceModel) {
		return new InternalEntrySpaceModelBuilder(entrySpaceModel);
	}

	/**
	 * A copy of the model; a model without tags gets an empty tag array, never null.
	 */
	public InternalEntrySpaceModelImpl build() {
		InternalEntrySpaceModelImpl internalModel = new InternalEntrySpaceModelImpl(entrySpaceModel);
		if (internalModel.getTagModels() == null) {
			internalModel.setTagModels();
		}
		return internalModel;
	}
}
