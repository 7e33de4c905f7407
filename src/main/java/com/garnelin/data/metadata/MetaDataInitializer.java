/*
 * Seeds persistent metadata: plan definitions and a default search history holder, each written
 * through the disk persistence manager. createPlanData builds every plan. It converts megabyte
 * limits to bytes and day limits to hours before setting them, and returns a PlanDataCustom when
 * asked so that custom plans can hold sub-plans. Plans go under the global metadata namespace, and
 * the search history holder goes under its own path. main loads the layered configuration and runs
 * only the production plan set, while testPlanData loads a test configuration, writes the smaller
 * test set and checks that it reads back through UserManager.
 */
package com.garnelin.data.metadata;

import com.garnelin.data.persistance.CustomNameSpaceProvider;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.LayeredConfigurationManager;
import com.garnelin.http.user.node.searchHistory.SearchHistory;
import com.garnelin.http.user.node.searchHistory.SearchHistoryHolder;
import com.garnelin.test.TestUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Test;

public class MetaDataInitializer {
    /**
     * Built as global, so plans are stored under "global/metadata/".
     */
    private NameSpaceProvider planDataNameSpaceProvider = new MetadataNamespaceProvider(true);
    private UserManager userManager = UserManager.getInstance();
    Logger log = Logger.getLogger(getClass().getName());


    PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();

    public static void main(String args[]) {
        Configuration conf = Configuration.getInstance();
        LayeredConfigurationManager.initializeLayeredConfiguration(conf, conf);
        MetaDataInitializer initializer = new MetaDataInitializer();
        initializer.initializePlanData();
    }
    
    public long getMBInBytes(long megabytes) {
		// 1048576 is 1024 × 1024, so 512 gives 536,870,912 bytes.
		return megabytes * 1048576 ;
	}
	
	public long getDaysInHours(long days) {
		// Converts days to hours: 5 gives 120.
		return days * 24 ;
	}

    /**
     * Writes six top-level plans: freeAnonymous, freeRegistered, basic, advanced, custom and
     * dedicatedBox. The ten sub-plans live only inside the custom plan.
     */
    public void initializePlanDataForTest() {
		try {
			log.info("Initializing Plan Data");
			PlanData data = createPlanData("Free",
					"freeAnonymous", 0.00, 0.00, true, 10, 100, 100, 1, false);
			persistanceManager.addItem(data, planDataNameSpaceProvider);

			data = createPlanData("Free", "freeRegistered",
					0.00, 0.00, true, 20, 200L, 200, 1, false);
			persistanceManager.addItem(data, planDataNameSpaceProvider);

			data = createPlanData("Basic", "basic", 2.5, 22.20,
					true, 30, 800L, 800, 7, false);

			persistanceManager.addItem(data, planDataNameSpaceProvider);

			data = createPlanData("Advanced", "advanced",
					2.5, 22.20, true, 40, 1600L, 1600L, 7, false);

			persistanceManager.addItem(data, planDataNameSpaceProvider);

			PlanDataCustom customPlanData = (PlanDataCustom) createPlanData("Custom",
					"custom", 2.5, 22.20, true, 50, 800, 800, 1, true);

			// Sub-plan n gets 200 + 200n MB for upload and index and 10n days: n = 1 gives 400 MB
			// and 240 hours, and n = 10 gives 2200 MB and 2400 hours.
			for (int n = 1; n <= 10; n++) {
				data = createPlanData("custom" + n, "custom" + n, 2.5, 22.20,
						true, 1, 200 + n * 200, 200 + n * 200, n * 10, false);

				customPlanData.addPlanData(data);

			}

			// All sub-plans are attached before the custom plan is handed to addItem.
			persistanceManager.addItem(customPlanData, planDataNameSpaceProvider);

			data = createPlanData("Dedicated Box", "dedicatedBox", 2.5, 22.20,
					true, 60, 20000, 20000, 365, false);

			persistanceManager.addItem(data, planDataNameSpaceProvider);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Builds six fixed example searches in one holder and stores it under the id
     * DEFAULT_SEARCH_HISTORY_HOLDER in the "global/metadata/searchHistoryHolder" namespace.
     * Failures are logged and nothing is rethrown.
     */
    public void initializeSearchHistoryData() {
        try {
            SearchHistoryHolder holder = new SearchHistoryHolder();
            log.info("Initializing SearchHistory Data");
            String keyword = "Mozi*";
            String description = "Return results starting with Mozi, like Mozilla. " +
                    "Note that the wildcard * can not be the first character" +
                    " for a search term.";
            SearchHistory searchHistory = getSearchHistory(keyword, description);

            holder.getSearchHistoryList().add(searchHistory);

            keyword = "\"like Gecko\"";
            description = "Returns results containing the phrase \"like Gecko\"";
            searchHistory = getSearchHistory(keyword, description);
            holder.getSearchHistoryList().add(searchHistory);

            keyword = "Apple?ebKit";
            description = "? is used for a single wild card character," +
                    " Apple?weKit will return results containing terms" +
                    " like AppleWebKit.";
            searchHistory = getSearchHistory(keyword, description);
            holder.getSearchHistoryList().add(searchHistory);

            keyword = "POST OR 200";
            description = "Returns results which contain the terms POST or 200" +
                    " in them, note that OR should be in uppercase.";
            searchHistory = getSearchHistory(keyword, description);
            holder.getSearchHistoryList().add(searchHistory);

            keyword = "node1 NOT 404";
            description = "Return results with the term node1, excludes 404. " +
                    "NOT can not be the first term.";
            searchHistory = getSearchHistory(keyword, description);
            holder.getSearchHistoryList().add(searchHistory);

            keyword = "field:oldGenSize|field:oldGenUsed|field:newGenSize|field:newGenUsed|field:pauseTime||";
            description = "Extract data from fields, above search useful for Java GC logs.";
            searchHistory = getSearchHistory(keyword, description);
            holder.getSearchHistoryList().add(searchHistory);
            holder.setPersistanceId("DEFAULT_SEARCH_HISTORY_HOLDER");
            CustomNameSpaceProvider customNameSpaceProvider = new CustomNameSpaceProvider(
                    "global/metadata/searchHistoryHolder");
            persistanceManager.addItem(holder, customNameSpaceProvider);
        } catch (Exception e) {
            log.error(e);
        }

    }

    private SearchHistory getSearchHistory(String keyword, String description) {
        SearchHistory history = new SearchHistory();
        history.setKeyword(keyword);
        history.setDescription(description);
        // Entries are marked as default and not deletable, and each takes the current time as its
        // search time.
        history.setConfiguredByDefault(true);
        history.setDeletable(false);
        history.setSearchTime(System.currentTimeMillis());
        history.setSearchType("NORMAL_SEARCH");
        return history;
    }

    /**
     * Production plan set; limits are passed in megabytes and days and converted by
     * createPlanData.
     */
    public void initializePlanData() {

		try {
			log.info("Initializing Plan Data");
			PlanData data = createPlanData("1 GarneLin Plan",
					"freeAnonymous", 0.00, 0.00, true, 10, 512L, 512L, 5, false);
			persistanceManager.addItem(data, planDataNameSpaceProvider);

			data = createPlanData("1 GarneLin Plan",
					"freeRegistered", 0.00, 0.00, true, 20, 1024L, 1024, 5,
					false);

			persistanceManager.addItem(data, planDataNameSpaceProvider);

			PlanDataCustom customPlanData = (PlanDataCustom) createPlanData("Custom",
					"custom", 0.00, 0.00, true, 50, 1024, 1024, 10, true);

			// custom0 is the smallest sub-plan: 50 MB and 5 days, which createPlanData turns into
			// 52,428,800 bytes and 120 hours.
			data = createPlanData("custom0", "custom0", 0.00, 0.00, true, 1,
					50L, 50L, 5, false);
			customPlanData.addPlanData(data);


			// Creates custom1 to custom5 with 100n MB and 10n days; for example, custom3 gets 300
			// MB and 30 days.
			for (int n = 1; n <= 5; n++) {
				data = createPlanData("custom" + n, "custom" + n, 0.00, 0.00,
						true, 1, 100 * n,  100 * n, 10 * n, false);

				customPlanData.addPlanData(data);

			}

			// The double increment runs n = 1, 3, 5, giving custom6, custom8 and custom10 with n ×
			// 1024 MB and (n + 5) × 30 days; for example, custom8 gets 3072 MB and 240 days.
			for (int n = 1; n <= 5; n++, n++) {
				data = createPlanData("custom" + (n+5), "custom" + (n+5), 0.00, 0.00,
						true, 1, n * 1024,  n * 1024, (n+5) * 30, false);

				customPlanData.addPlanData(data);

			}

			// Again runs n = 1, 3, 5, giving custom11, custom13 and custom15 with n × 10240 MB and
			// (n + 10) × 30 days; for example, custom11 gets 10240 MB and 330 days.
			for (int n = 1; n <= 5; n++, n++) {
				data = createPlanData("custom" + (n+10), "custom" + (n+10), 0.00, 0.00,
						true, 1, n * 1024 * 10,  n * 1024 * 10, (n+10) * 30, false);

				customPlanData.addPlanData(data);

			}
			// Runs n = 7, 9, 11, giving custom12, custom14 and custom16 between the previous
			// loop's ids, with n × 10240 MB and (n + 15) × 30 days; for example, custom12 gets
			// 71680 MB and 660 days.
			for (int n = 7; n <= 11; n++, n++) {
				data = createPlanData("custom" + (n+5), "custom" + (n+5), 0.00, 0.00,
						true, 1, n * 1024 * 10,  n * 1024 * 10, (n+15) * 30, false);

				customPlanData.addPlanData(data);

			}


			persistanceManager.addItem(customPlanData, planDataNameSpaceProvider);

			customPlanData.outputPlanData();

			data = createPlanData("X GarneLin Plan", "dedicatedBox", 2.5, 22.20,
					true, 60, 20000, 20000, 365, false);

			persistanceManager.addItem(data, planDataNameSpaceProvider);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    public PlanData createPlanData(String name,
                                   String id, double uploadRate, double retainRate,
                                   boolean enabled, int order, long maxUploadLImit, long maxIndexLimit,
                                   long maxRetainHours, boolean custom) {
        // The parameters are reused to hold the converted values: megabytes become bytes and days
        // become hours.
        maxUploadLImit = getMBInBytes(maxUploadLImit);
        maxIndexLimit = getMBInBytes(maxIndexLimit);
        maxRetainHours = getDaysInHours(maxRetainHours);
        PlanData data = new PlanData();
        // Replaces the plain instance, so callers passing custom = true can cast the result to
        // PlanDataCustom. The plan id also serves as its persistence id.
        if (custom) {
            data = new PlanDataCustom();
        }
        data.setPlanName(name);
        data.setPlanId(id);
        data.setPersistanceId(id);
        data.setRatePerMegabyteUpload(uploadRate);
        data.setRatePerRetainHour(retainRate);
        data.setEnabled(enabled);
        data.setOrder(order);
        data.setMaxIndexLimitBytes(maxIndexLimit);
        data.setMaxUploadLimitBytes(maxUploadLImit);
        data.setMaxRetainLimitHours(maxRetainHours);
        return data;
    }

    @Test
    public void testPlanData() throws NoSuchFieldException, SecurityException {
        PlanDataCustom cu = new PlanDataCustom();
        // Reads the element type of the customPlans list by reflection and only prints it.
        Field stringListField = cu.getClass().getDeclaredField("customPlans");
        ParameterizedType stringListType = (ParameterizedType) stringListField.getGenericType();
        Class<?> stringListClass = (Class<?>) stringListType.getActualTypeArguments()[0];
        System.out.println(stringListClass);
        Configuration conf = Configuration.getInstance();
        // The test configuration is layered in only when it is not already listed, so repeated
        // runs in one JVM load it once.
        if (!conf.getLayeredConfigurationFiles().contains("TestConfiguration.properties")) {
            LayeredConfigurationManager.initializeLayeredConfiguration(conf, conf);
            TestUtils.loadCustomConfiguration("TestConfiguration.properties");
        }
        initializePlanDataForTest();
        DiskPersistanceManager manager = DiskPersistanceManager.getInstance();
        // Clearing the cache keeps the lookup below from being answered from what was cached
        // before the write.
        manager.clearCache();
        List<PlanData> allAvailablePlanData = userManager.getAllAvailablePlanData();
        Assert.assertFalse(allAvailablePlanData.isEmpty());
        PlanDataCustom custom = null;
        // If several custom plans are returned, the last one is kept.
        for (PlanData planData : allAvailablePlanData) {
            if (planData instanceof PlanDataCustom) {
                custom = (PlanDataCustom)planData;
            }
        }
        // The six top-level plans written by initializePlanDataForTest; the custom plan's ten
        // sub-plans are not counted.
        Assert.assertEquals(6, allAvailablePlanData.size());
        Assert.assertNotNull(custom);
        Assert.assertFalse(custom.getCustomPlans().isEmpty());
    }

}
