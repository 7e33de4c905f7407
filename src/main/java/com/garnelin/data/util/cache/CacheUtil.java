/*
 * Static registries of created caches and rate sensors; InMemoryCache's constructor adds itself to
 * createdCaches.
 */
package com.garnelin.data.util.cache;

import com.garnelin.data.sensor.DataRateSensor;

import java.util.ArrayList;
import java.util.List;

public class CacheUtil
{
   public static List<Cache> createdCaches = new ArrayList<Cache>();
	public static List<DataRateSensor> sensors = new ArrayList<DataRateSensor>();
}
