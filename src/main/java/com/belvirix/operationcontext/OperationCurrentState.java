/*
 * Mutable holder for the current operation: its index, lifecycle state, operation type, image
 * file, category, location and the operation in progress. Setting a location also creates the
 * image reader and writer builders from it, so the builders always match the stored location.
 * reset restores the defaults and clears everything else.
 */
package com.belvirix.operationcontext;

import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.engine.IImageWriterBuilder;
import com.belvirix.backup.engine.IOperation;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.ImageFileInfo;

import java.util.logging.Logger;

/**
 * A new instance has every field null, state included, until reset is first called.
 */
public class OperationCurrentState {

	private static final Logger logger = Logger.getLogger(OperationCurrentState.class.getSimpleName());
	private Index index;
	private OperationState state;
	private OperationType operationType;
	private ImageFileInfo imageFileInfo;
	private Category category;
	private IOperationLocation location;
	private IOperation operationInProgress;

	private IImageReaderBuilder imageReaderBuilder;
	private IImageWriterBuilder imageWriterBuilder;

	public void reset() {
		this.state = OperationState.CREATED;
		this.index = null;
		this.imageFileInfo = null;
		this.category = Category.Internal;
		this.operationType = OperationType.NotSet;
		// Goes through setLocation rather than the field so the reader and writer builders are
		// cleared too.
		setLocation(null);
				
		setOperationInProgress(null);
	}
	
	public void setIndex(Index index) {
		this.index = index;
	}
	
	public Index getIndex() {
		return this.index;
	}
	
	public void setState(OperationState state) {
		// state must be non-null, since its name is built into the finest-level log message.
		logger.finest("--------------> State changed to " + state.name());
		this.state = state;
	}
	
	public OperationState getState() {
		return this.state;
	}
	
	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}
	
	public OperationType getOperationType() {
		return this.operationType;
	}
	
	public void setImageFileInfo(ImageFileInfo imageFileInfo) {
		this.imageFileInfo = imageFileInfo;
	}
	
	public ImageFileInfo getImageFileInfo() {
		return this.imageFileInfo;
	}
	
	public void setLocation(IOperationLocation location) {
		this.location = location;
		if (location != null) {
			// Each call builds fresh builders and replaces any from an earlier location; passing
			// null drops both.
			imageReaderBuilder = location.createImageReaderBuilder();
			imageWriterBuilder = location.createImageWriterBuilder();
		} else {
			imageReaderBuilder = null;
			imageWriterBuilder = null;
		}
	}
	
	public IOperationLocation getLocation() {
		return this.location;
	}
	
	public void setCategory(Category category) {
		this.category = category;
	}
	
	public Category getCategory() {
		return this.category;
	}
	
	public void setOperationInProgress(IOperation operationInProgress) {
		this.operationInProgress = operationInProgress;
	}
	
	public IOperation getOperationInProgress() {
		return this.operationInProgress;
	}

	/**
	 * Null until a non-null location is set, and null again after reset.
	 */
	public IImageReaderBuilder getImageReaderBuilder() {
		return this.imageReaderBuilder;
	}

	public IImageWriterBuilder getImageWriterBuilder() {
		return this.imageWriterBuilder;
	}
}
