/*
 * Contract for a named sensor that accumulates measurements and reports current, peak and total
 * rates.
 */
package com.garnelin.data.sensor;

public interface DataRateSensor {
  String getName();
  void measure(float measureUnit);
  float getDataRate();
  String getDataRateInSeconds();
  float getPeakDataRate();
  float getTotalMeasured();
}
