/*
 * Removes chart results from the session's latest request and replies with a JSON array of the
 * chart info ids that were removed. removeResults first finds the search instance behind the given
 * chart. It then removes either every entry of that instance or, in removeAllButThis mode, every
 * entry of the other instances. Removing an entry both nulls its slot in the result list and drops
 * its chart data from the session's last chart data holder.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.ResultDataList;
import com.garnelin.http.SearchUserState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RemoveResultDataRequestHandler extends RequestHandler {

	Logger logger = Logger.getLogger(this.getClass().getName());
	private Gson gson = new Gson();
	private static RequestHandler handler;

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {

		String chartInfoId = req.getParameter("chartInfoId");
		String removeAllButThis = req.getParameter("removeAllButThis");
		boolean removeAllButThisBool = false;
		// Only the exact lowercase string true turns on the keep-only-this mode.
		if (removeAllButThis != null && removeAllButThis.equals("true")){
			removeAllButThisBool = true;
		}
		log.info("Removing result data: " + chartInfoId);
		// Works on the result list for the session's last request count, the count other handlers
		// set and reset.
		ResultDataList<ResultDataAndChartInfoState> resultDataAndStateList = state.getResultDataAndStateList(state.getLastRequestCount());
		List<String> removedChartInfoIds = removeResults(state, chartInfoId, resultDataAndStateList, removeAllButThisBool);
		if (removedChartInfoIds.isEmpty() && !removeAllButThisBool){ // Nothing removed, fall back to removing the chart's own search results.
			removedChartInfoIds = removeResults(state, chartInfoId, resultDataAndStateList, false);
		}
		String json = gson.toJson(removedChartInfoIds);
		res.setContentType("javascript/json");
		try {
			res.getWriter().write(json);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}

	}

	/**
	 * If several entries carry the chart info id, the search instance id of the last one wins. An
	 * unknown chart info id removes nothing and returns an empty list.
	 */
	private List<String> removeResults(SearchUserState state, String chartInfoId,
			ResultDataList<ResultDataAndChartInfoState> resultDataAndStateList, boolean removeAllButThis) {

		List<String> removedChartInfoIds = new ArrayList<String>();
		String searchInstanceId = null;
		for (Iterator iterator = resultDataAndStateList.iterator(); iterator.hasNext();) {
			ResultDataAndChartInfoState rdacis = (ResultDataAndChartInfoState) iterator.next();

			if (rdacis != null && rdacis.getChartInfoId().equals(chartInfoId)) {
				searchInstanceId = rdacis.getSearchInstanceId();
			}
		}
		if (searchInstanceId != null) {
			if (!removeAllButThis){
				for (int n = 0; n < resultDataAndStateList.size(); n ++){
					ResultDataAndChartInfoState rdacis = resultDataAndStateList.get(n);
					if (rdacis != null && rdacis.getSearchInstanceId().equals(searchInstanceId)){
						// Slots are set to null rather than removed, so the list keeps its size
						// and positions; this is why every loop here skips null entries.
						resultDataAndStateList.set(n, null);
						state.getLastChartDataHolder().getChartDataList().remove(rdacis.getChartDataJson());
						removedChartInfoIds.add(rdacis.getChartInfoId());
					}
				}
			}else{
				for (int n = 0; n < resultDataAndStateList.size(); n ++){
					ResultDataAndChartInfoState rdacis = resultDataAndStateList.get(n);
					if (rdacis != null && !rdacis.getSearchInstanceId().equals(searchInstanceId)){
						resultDataAndStateList.set(n, null);
						state.getLastChartDataHolder().getChartDataList().remove(rdacis.getChartDataJson());
						// Ids are collected in list order, and the JSON reply lists them in that
						// order.
						removedChartInfoIds.add(rdacis.getChartInfoId());
					}
				}			
			}
		}
		return removedChartInfoIds;
	}

	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new RemoveResultDataRequestHandler();
		}

		return handler;
	}

}
