/*
 * Holds a sensor alongside two preformatted per-second rate strings, peak and current, which the
 * holder sets; nothing here derives them from the sensor, so they stay as last assigned.
 */
package com.garnelin.data.sensor;

public class DataRateSensorBean {
  private DataRateSensor sensor;
  private String peakRatePerSecond;
  private String currentRatePerSecond;
  
  public DataRateSensor getSensor() {
    return sensor;
  }
  public void setSensor(DataRateSensor sensor) {
    this.sensor = sensor;
  }
  public String getPeakRatePerSecond() {
    return peakRatePerSecond;
  }
  public void setPeakRatePerSecond(String peakRatePerSecond) {
    this.peakRatePerSecond = peakRatePerSecond;
  }
  public String getCurrentRatePerSecond() {
    return currentRatePerSecond;
  }
  public void setCurrentRatePerSecond(String currentRatePerSecond) {
    this.currentRatePerSecond = currentRatePerSecond;
  }
}
