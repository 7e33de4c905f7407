/*
 * Supplies the storage namespace for metadata items: "global/metadata/" when built as global,
 * "/metadata" otherwise.
 */
package com.garnelin.data.metadata;

import com.garnelin.data.persistance.NameSpaceProvider;

public class MetadataNamespaceProvider implements NameSpaceProvider{
	private boolean isGlobal ;
	
	public MetadataNamespaceProvider( boolean isGlobal) {
		this.isGlobal = isGlobal ;
	}

	@Override
	public String getNameSpace() {
		if (isGlobal)
			return "global/metadata/";
		else
			return "/metadata" ;
	}

}
