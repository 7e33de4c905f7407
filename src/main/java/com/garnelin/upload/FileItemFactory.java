package com.garnelin.upload;

import org.apache.commons.fileupload.FileItem;

/**
 * Interface for file item factories.
 */
public interface FileItemFactory {

	/**
	 * Create a new file item from the parameters supplied.
	 * 
	 * @param fieldName The field name.
	 * @param contentType The content type.
	 * @param isFormField Whether it is a simple form field, or a file field.
	 * @param fileName The file name, i.e. where the data is stored.
	 * @return A new, unpopulated file item.
	 */
	public FileItem createItem(String fieldName, String contentType,
			boolean isFormField, String fileName);

}
