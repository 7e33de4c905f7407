/*
 * Answers polling requests for the search that FindStartPatternForFilesHandler started. It takes
 * the StartPatternState kept on the user's session state and recomputes its progress from the
 * holders that the background thread is updating. It then writes the manager's JSON rendering of
 * that state. If no search was started for this session, nothing is written.
 */
package com.garnelin.data.pattern.http.handler;

import com.garnelin.data.pattern.StartPatternManager;
import com.garnelin.data.pattern.http.StartPatternState;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FindStartPatternForFilesResultHandler extends RequestHandler {
    Logger log = Logger.getLogger(getClass().getName());

    private static FindStartPatternForFilesResultHandler handler;

    private StartPatternManager startPatternManager = StartPatternManager.getInstance();

    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest request, HttpServletResponse response, String action) {
        StartPatternState startPatternRequestState = state.getLastFindStartPatternRequestState();
        if (startPatternRequestState != null) {
            // Recomputed on every poll so that the counts and the verification index reflect the
            // holders as they are now.
            startPatternRequestState.updateStartPatternState();
            String json = startPatternManager.getJSonOutput(startPatternRequestState);
            log.debug(json);
            response.setContentType("javascript/json");
            try {
                response.getWriter().write(json);
            } catch (IOException e) {
                // A failed write is only logged; the client receives no error status.
                log.error(e.getMessage(), e);
            }
        }
    }

    public static FindStartPatternForFilesResultHandler getInstance() {
        if (handler == null) {
            handler = new FindStartPatternForFilesResultHandler();
        }
        return handler;
    }

}
