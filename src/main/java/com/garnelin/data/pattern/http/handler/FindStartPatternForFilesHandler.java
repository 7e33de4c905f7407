/*
 * Starts a start-pattern search over files chosen by the client and returns at once, leaving the
 * matching to a background thread. The ids parameter carries a JSON array of file identifiers. One
 * holder per file is built, wrapped in a StartPatternState and stored on the user's session state
 * before the thread starts. FindStartPatternForFilesResultHandler can then poll the same holder
 * objects while findMatchingStartPattern fills them in. No response body is written here.
 */
package com.garnelin.data.pattern.http.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.pattern.StartPatternManager;
import com.garnelin.data.pattern.http.FindStartPatternStateHolder;
import com.garnelin.data.pattern.http.StartPatternState;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FindStartPatternForFilesHandler extends RequestHandler {
    Logger log = Logger.getLogger(getClass().getName());

    private static FindStartPatternForFilesHandler handler;

    private StartPatternManager startPatternManager = StartPatternManager.getInstance();


    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest request, HttpServletResponse response, String action) {
        String joinedSelectedFiles = request.getParameter("ids");
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Gson reads the JSON array text into a raw List; for an array of JSON strings the
        // elements are Strings.
        List<String> selectedFiles = (List) gson.fromJson(joinedSelectedFiles, List.class);
        log.debug("find start pattern for files " + selectedFiles);
        // lookup start-pattern for each file
        List<FindStartPatternStateHolder> startPatternStateHolders = startPatternManager.getStartPatternStateHolder(selectedFiles);
        StartPatternState startPatternState = new StartPatternState();
        startPatternState.setFindStartPatternStateHolderList(startPatternStateHolders);
        state.setLastFindStartPatternRequestState(startPatternState);
        // Resolved here, on the request thread, because the thread below runs after handleRequest
        // has returned.
        final OrganizationJson organizationJson = UserManagerClient.getCurrentOrganization(request, true);
        new Thread() {
            @Override
            public void run() {
                startPatternManager.findMatchingStartPattern(startPatternStateHolders, state.getUser(), organizationJson, false);
            }
        }.start();
    }

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static FindStartPatternForFilesHandler getInstance() {
        if (handler == null) {
            handler = new FindStartPatternForFilesHandler();
        }
        return handler;
    }

}
