/*
 * Tests one pattern supplied by the user against a single file and answers with JSON describing
 * the outcome. The search runs in the request thread through getStartPatternState. When that
 * search throws, returns null or finds zero matches, the file is searched again with the pattern
 * LineNumber and the response is marked as an error. Otherwise the matched data units get
 * highlight spans before serializing.
 */
package com.garnelin.data.pattern.http.handler;

import com.garnelin.data.pattern.StartPatternManager;
import com.garnelin.data.pattern.StartPatternMatchDataUnit;
import com.garnelin.data.pattern.highlight.Highlightable;
import com.garnelin.data.pattern.highlight.Highlighter;
import com.garnelin.data.pattern.http.FindStartPatternStateHolder;
import com.garnelin.data.pattern.http.StartPatternState;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ValidateStartPatternHandler extends RequestHandler {
    Logger log = Logger.getLogger(getClass().getName());

    Highlighter highlighter = new Highlighter();

    private static ValidateStartPatternHandler handler;

    private StartPatternManager startPatternManager = StartPatternManager.getInstance();

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest request, HttpServletResponse response, String action) {
        String file = request.getParameter("id");
        String pattern = request.getParameter("pattern");
        ValidateStartPatternResponseJson validateStartPatternResponse = new ValidateStartPatternResponseJson();
        final OrganizationJson organizationJson = UserManagerClient.getCurrentOrganization(request, true);

        // Exceptions from the fallback search or from highlighting land in the outer catch, and
        // the response then carries the error message without any state.
        try {
            StartPatternState startPatternState = null;
            try {
                startPatternState = getStartPatternState(state.getUser(), organizationJson, pattern, file);
            } catch (Exception e) {
                log.error("Error matching pattern:" + pattern + " user:" + state.getUser().getLogin() + " userId:" +
                        state.getUser().getPersistanceId());
                log.error(e.getMessage());
            }
            if ((startPatternState == null) || (!isSuccessfulMatch(startPatternState))) {
                log.debug("No match, getting each line as a data unit");
                // The fallback result replaces the failed one, so the client still gets data for
                // the file, flagged as an error.
                startPatternState = getStartPatternState(state.getUser(), organizationJson, "LineNumber", file);
                validateStartPatternResponse.setMessage("No match found for pattern :(");
                validateStartPatternResponse.setError(true);
            } else {
                highlight(startPatternState);
                validateStartPatternResponse.setMessage("Pattern matched with data :)");
            }
            validateStartPatternResponse.setStartPatternState(startPatternState);
        } catch (Exception e) {
            e.printStackTrace();
            validateStartPatternResponse.setMessage("No match found for pattern :(");
            validateStartPatternResponse.setError(true);
        }
        // JSON is written on every path, success or not.
        String json = startPatternManager.getJSonOutput(validateStartPatternResponse);
        log.debug(json);
        response.setContentType("javascript/json");
        try {
            response.getWriter().write(json);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Runs the search for one file in this thread and returns its state.
     */
    private StartPatternState getStartPatternState(UserJson userJson, OrganizationJson organizationJson, String pattern, String file) {
        List<String> startPatterns = getStartPattern(pattern);
        log.debug("find start pattern for file " + file);
        // lookup start-pattern for the file
        List<String> testFileList = new ArrayList<String>();
        testFileList.add(file);
        List<FindStartPatternStateHolder> startPatternStateHolders = startPatternManager.getStartPatternStateHolder(testFileList);
        StartPatternState startPatternState = new StartPatternState();
        startPatternState.setFindStartPatternStateHolderList(startPatternStateHolders);
        startPatternManager.findMatchingStartPattern(userJson, organizationJson, startPatternStateHolders.get(0), startPatterns, true);
        // updateStartPatternState may pick index 0 when the configuration asks to verify
        // successful matches. Resetting the index to -1 keeps this single-file response from
        // pointing the client at a file to verify.
        startPatternState.updateStartPatternState();
        startPatternState.setStartPatternHolderIndexForVerification(-1);
        return startPatternState;
    }

    /**
     * Success means the first holder reports more than zero matches; an empty list counts as
     * failure, and matchSuccessful and numberOfMatchingLines are not consulted.
     */
    private boolean isSuccessfulMatch(StartPatternState startPatternState) {
        if (!startPatternState.getFindStartPatternStateHolderList().isEmpty()) {
            FindStartPatternStateHolder findStartPatternStateHolder =
                    startPatternState.getFindStartPatternStateHolderList().get(0);
            if (findStartPatternStateHolder.getNumberOfMatches() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Content passes through escapeHtml inside Highlighter, so the JSON carries HTML-escaped text
     * with span markup around the matches.
     */
    private void highlight(StartPatternState startPatternState) {
        List<FindStartPatternStateHolder> findStartPatternStateHolderList =
                startPatternState.getFindStartPatternStateHolderList();
        for (FindStartPatternStateHolder findStartPatternStateHolder : findStartPatternStateHolderList) {
            List<Highlightable> highlightables = new ArrayList<Highlightable>();
            List<StartPatternMatchDataUnit> matchedDataUnits = findStartPatternStateHolder.getMatchedDataUnits();
            highlightables.addAll(matchedDataUnits);
            // With firstMatchOnly true, each search string is wrapped at most once per data unit.
            highlighter.highlight(highlightables, true, "high");
        }
    }

    public static ValidateStartPatternHandler getInstance() {
        if (handler == null) {
            handler = new ValidateStartPatternHandler();
        }
        return handler;
    }

    /**
     * Wraps the single pattern in a list; a null pattern gives a list holding one null.
     */
    public List<String> getStartPattern(String startPattern) {
        List<String> startPatterns = new ArrayList<String>();
        startPatterns.add(startPattern);
        return startPatterns;
    }
}
