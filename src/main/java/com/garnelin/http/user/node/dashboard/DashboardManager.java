/*
 * Creates, loads, saves and deletes dashboards and their chart data items through a disk-backed
 * persistence manager, with every persistence call scoped to an Organization, and converts items
 * to and from their JSON forms. A Dashboard refers to its items only by persistence id, kept in an
 * ordered list, so moving an item changes the lists of two dashboards and both must be saved.
 * Persistence exceptions pass through to the caller unchanged, except in getDashboardChartData,
 * which prints them and returns null.
 */
package com.garnelin.http.user.node.dashboard;

import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.user.Organization;
import com.garnelin.http.user.node.dashboard.json.DashboardChartDataJson;
import com.garnelin.http.user.node.dashboard.json.DashboardJson;

import java.util.Date;
import java.util.List;

public class DashboardManager {
	private PersistanceManager persistanceManager = new DiskPersistanceManager();

	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object with its
	 * single persistence manager.
	 */
	private static DashboardManager instance = new DashboardManager();

	public static DashboardManager getInstance() {
		return instance;
	}

	/**
	 * The dashboard is stored as soon as it is built, with the current time as its creation date;
	 * if addItem throws, the exception reaches the caller and no dashboard is returned.
	 */
	public Dashboard createDashboard(String name,
			Organization nameSpaceProvider) throws Exception {

		Dashboard dashboard = new Dashboard();
		dashboard.setName(name);
		dashboard.setCreationDate(new Date());

		// Catching and rethrowing leaves the exception as it is; the same pattern recurs in the
		// methods below.
		try {
			persistanceManager.addItem(dashboard, nameSpaceProvider);
		} catch (Exception e) {
			throw e;
		}

		return dashboard;
	}

	public Dashboard getDashboard(String id, Organization nameSpaceProvider)
			throws Exception {
		try {
			return (Dashboard) persistanceManager.getItem(id,
					Dashboard.PERSISTANCE_TYPE, nameSpaceProvider);
		} catch (Exception e) {
			throw e;
		}
	}

	public void updateDashboard(Dashboard dashBoard,
			Organization nameSpaceProvider) throws Exception {
		try {
			persistanceManager.updateItem(dashBoard, nameSpaceProvider);
		} catch (Exception e) {
			throw e;
		}
	}

	public void deleteDashboard(String id, Organization nameSpaceProvider)
			throws Exception {
		try {
			persistanceManager.deleteItem(id, Dashboard.PERSISTANCE_TYPE,
					nameSpaceProvider);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Works like createDashboard for a chart data item: the item is stored at once, named, dated
	 * now, and typed CHART by default.
	 */
	public DashboardChartData createDashboardChardData(String name,
			Organization nameSpaceProvider) throws Exception {
		DashboardChartData dashboardChartData = new DashboardChartData();
		dashboardChartData.setName(name);
		dashboardChartData.setCreationDate(new Date());

		try {
			persistanceManager.addItem(dashboardChartData, nameSpaceProvider);
		} catch (Exception e) {
			throw e;
		}

		return dashboardChartData;

	}

	public void updateDashboardChartData(
			DashboardChartData dashBoardChartData,
			Organization nameSpaceProvider) throws Exception {
		try {
			persistanceManager.updateItem(dashBoardChartData, nameSpaceProvider);
		} catch (Exception e) {
			throw e;
		}
	}

	public void deleteDashboardChartData(String id,
			Organization nameSpaceProvider) throws Exception {
		try {
			persistanceManager.deleteItem(id,
					DashboardChartData.PERSISTANCE_TYPE, nameSpaceProvider);
		} catch (Exception e) {
			throw e;
		}
	}

	public void moveDashboardChartData(Dashboard source, Dashboard destination,
			Organization nameSpaceProvider, String dashboardId)
			throws Exception {

		// remove(Object) drops the first matching id. If the id is not in the source, the call
		// does nothing and the id is still added to the destination, and an id already in the
		// destination ends up listed twice. Inserting at index 0 puts the moved item first. The
		// two dashboards are saved in turn, so if the second save throws, the source is already
		// saved without the id.
		source.getDashBoardChartDatas().remove(dashboardId);

		destination.getDashBoardChartDatas().add(0, dashboardId);

		updateDashboard(source, nameSpaceProvider);
		updateDashboard(destination, nameSpaceProvider);
	}

	public DashboardJson getDashBoardJson(Dashboard dashBoard,
			Organization namespaceProvider) throws Exception {
		DashboardJson dashJson = new DashboardJson();
		dashJson.setId(dashBoard.getPersistanceId());
		// getTime needs a creation date; every dashboard made by createDashboard has one.
		dashJson.setCreationDate(dashBoard.getCreationDate().getTime());
		dashJson.setDescription(dashBoard.getDescription());
		dashJson.setName(dashBoard.getName());
		dashJson.setNumColumns(dashBoard.getNumColumns());
		dashJson.setNumRows(dashBoard.getNumRows());
		dashJson.setDisplayLegend(dashBoard.isDisplayLegend());

		// Only the item ids are copied and the items themselves are not loaded, so the
		// organization argument is not used in this method.
		List<String> dashBoardChartDatas = dashBoard.getDashBoardChartDatas();
		for (String dashBoardChartDataId : dashBoardChartDatas) {
			try {
				dashJson.getDashboardChartDataJsonIds().add(
						dashBoardChartDataId);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		return dashJson;
	}

	public DashboardChartData getDashBoardChartData(String id,
			Organization namespaceProvider) throws Exception {
		DashboardChartData dashboardChartData = (DashboardChartData) persistanceManager
				.getItem(id, DashboardChartData.PERSISTANCE_TYPE,
						namespaceProvider);
		return dashboardChartData;
	}

	public DashboardChartDataJson getDashBoardChartDataJson(
			DashboardChartData dashboardChartData) {
		DashboardChartDataJson dashboardChartDataJson = new DashboardChartDataJson();

		dashboardChartDataJson.setChartDataList(dashboardChartData
				.getChartDataList());
		dashboardChartDataJson.setCreationDate(dashboardChartData
				.getCreationDate().getTime());

		// Entries are copied into the JSON object's own map rather than sharing this map.
		if (dashboardChartData.getChartInfoIdToAlertsMap() != null) {
			dashboardChartDataJson.getChartInfoIdToAlertsMap().putAll(
					dashboardChartData.getChartInfoIdToAlertsMap());
		}

		dashboardChartDataJson.setAlertInfo(dashboardChartData.getAlertInfo());
		dashboardChartDataJson.setDescription(dashboardChartData
				.getDescription());
		dashboardChartDataJson.setName(dashboardChartData.getName());
		dashboardChartDataJson.setSearchQueryList(dashboardChartData
				.getSearchQueryList());
		dashboardChartDataJson.setId(dashboardChartData.getPersistanceId());
		dashboardChartDataJson.setTimePeriod(dashboardChartData
				.getTimePeriod());
		dashboardChartDataJson.setType(dashboardChartData.getType());
		dashboardChartDataJson.setResultDataUnitForPage(dashboardChartData
				.getResultDataUnitForPage());
		return dashboardChartDataJson;
	}

	public DashboardChartData getDashboardChartData(
			DashboardChartDataJson dashboardChartDataJson,
			Organization namespaceProvider) {

		try {
			// The new item is stored here with only its name and the current date. The fields set
			// below change only the in-memory object, so a caller that wants them kept must save
			// it, for example through updateDashboardChartData.
			DashboardChartData dbcd = createDashboardChardData(
					dashboardChartDataJson.getName(), namespaceProvider);

			dbcd.getChartDataList().addAll(
					dashboardChartDataJson.getChartDataList());

			// A creation date of 0 or less counts as absent: 0 gives the current time, while 1000
			// gives one second after the epoch.
			if (dashboardChartDataJson.getCreationDate() > 0) {
				dbcd.setCreationDate(new Date(dashboardChartDataJson
						.getCreationDate()));
			} else {
				dbcd.setCreationDate(new Date());
			}

			dbcd.setDescription(dashboardChartDataJson.getDescription());
			dbcd.setName(dashboardChartDataJson.getName());
			dbcd.setTimePeriod(dashboardChartDataJson.getTimePeriod());
			// The alerts map, alert info and chart info id are not taken from the JSON, so they
			// keep their defaults.
			dbcd.setSearchQueryList(dashboardChartDataJson.getSearchQueryList());
			dbcd.setType(dashboardChartDataJson.getType());
			dbcd.setResultDataUnitForPage(dashboardChartDataJson
					.getResultDataUnitForPage());
			return dbcd;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void updateDashboardChartDataFromJson(
			DashboardChartData dashboardChartData,
			DashboardChartDataJson dashboardChartDataJson) {
		// Clearing and refilling keeps the same list object. Only the chart data, name,
		// description, search queries and time period are replaced; type, creation date, alerts
		// and result unit stay as they were, and nothing is saved here.
		dashboardChartData.getChartDataList().clear();
		dashboardChartData.getChartDataList().addAll(
				dashboardChartDataJson.getChartDataList());
		dashboardChartData.setName(dashboardChartDataJson.getName());
		dashboardChartData.setDescription(dashboardChartDataJson
				.getDescription());
		dashboardChartData.setSearchQueryList(dashboardChartDataJson
				.getSearchQueryList());
		dashboardChartData.setTimePeriod(dashboardChartDataJson
				.getTimePeriod());


	}
}
