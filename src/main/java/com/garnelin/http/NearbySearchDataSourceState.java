/*
 * Holds one data source's id, full name and selection flag for nearby search, plus a display name
 * that is shortened once at construction.
 */
package com.garnelin.http;

public class NearbySearchDataSourceState {

  public String getDataSourceNameForDisplay() {
    return dataSourceNameForDisplay;
  }

  public void setDataSourceNameForDisplay(String dataSourceNameForDisplay) {
    this.dataSourceNameForDisplay = dataSourceNameForDisplay;
  }

  public NearbySearchDataSourceState(String dataSourceId, boolean selected,
      String dataSourceName) {
    super();
    this.dataSourceId = dataSourceId;
    this.selected = selected;
    this.dataSourceName = dataSourceName;

    // Names over 40 characters keep only their last 40 behind "...", so a 50-character name
    // becomes "..." plus characters 10 to 49, 43 characters in all; a null name throws here.
    if (dataSourceName.length() > 40) {
      dataSourceNameForDisplay = "..." + dataSourceName.substring(dataSourceName.length() - 40);
    }
    else {
      dataSourceNameForDisplay = dataSourceName;
    }

  }

  public String getDataSourceId() {
    return dataSourceId;
  }

  public void setDataSourceId(String dataSourceId) {
    this.dataSourceId = dataSourceId;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getDataSourceName() {
    return dataSourceName;
  }

  public void setDataSourceName(String dataSourceName) {
    this.dataSourceName = dataSourceName;
  }

  private String dataSourceId;
  private boolean selected;
  private String dataSourceName;
  /**
   * Set only by the constructor; setDataSourceName does not recompute it.
   */
  private String dataSourceNameForDisplay;
}
