/*
 * Per-entry display state for a log result, with a stateChanged flag. setFlagged, setColorCode and
 * setDisplayMore raise that flag when their value actually differs from the current one. The other
 * setters leave it alone. It is cleared only through setStateChanged or the white-color rule in
 * setColorCode.
 */
package com.garnelin.http.user.node.dashboard.json;

import java.io.Serializable;
import java.util.Objects;

public class LogEntryStateJson implements Serializable {
	
	/**
	 * Starts false; once raised it stays true until setStateChanged(false) is called or
	 * setColorCode resets it.
	 */
	private boolean stateChanged = false;

	private boolean saved;
	
	private boolean flagged;

	private String colorCode = "#FFFFFF";

	private boolean displayMore;
	
	private boolean fullContentLoaded = false;
	
	private String encryptedLogDataIdentifier;
	
	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		if(this.flagged != flagged){
			stateChanged = true;
		}
		this.flagged = flagged;			
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		
		// Objects.equals lets this comparison run even when the current color is null.
		if(!Objects.equals(this.colorCode, colorCode)){
			stateChanged = true;
		}
		
		// Setting the default white while displayMore is false clears stateChanged, even if an
		// earlier call raised it. For example, setFlagged(true) then setColorCode("#FFFFFF")
		// leaves stateChanged false. A null argument throws NullPointerException on this line.
		if(colorCode.equals("#FFFFFF") && !displayMore){
			stateChanged = false;
		}
		
		this.colorCode = colorCode;
		
	}

	public boolean isDisplayMore() {
		return displayMore;
	}

	public void setDisplayMore(boolean displayMore) {
		
		if(this.displayMore != displayMore){
			stateChanged = true;
		}
		
		this.displayMore = displayMore;
		
	}

	public String getEncryptedLogDataIdentifier() {
		return encryptedLogDataIdentifier;
	}

	public void setEncryptedLogDataIdentifier(String logDataIdentifier) {
		this.encryptedLogDataIdentifier = logDataIdentifier;
	}

	public boolean isFullContentLoaded() {
		return fullContentLoaded;
	}

	public void setFullContentLoaded(boolean fullContentLoaded) {
		this.fullContentLoaded = fullContentLoaded;
	}

	public boolean isStateChanged() {
		return stateChanged;
	}

	public void setStateChanged(boolean stateChanged) {
		this.stateChanged = stateChanged;
	}

	public boolean isSaved() {
		return saved;  
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}
	
}
