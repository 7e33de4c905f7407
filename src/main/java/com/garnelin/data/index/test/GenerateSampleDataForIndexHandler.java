/*
 * Handles a web request that starts or stops background generation of sample index data, keeping
 * one generator thread per HTTP session. The request supplies operation, entryCount, indexName and
 * optionally organizationId. A new IndexSampleDataGeneratorThread is built from these only when
 * the session has no thread or its thread has ended. It is stored in the session before the
 * operation runs, so a later stop request reaches the same thread. getInstance hands out one
 * shared handler.
 */
package com.garnelin.data.index.test;

import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.RequestHandler;
import com.garnelin.http.user.node.json.OrganizationJson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GenerateSampleDataForIndexHandler extends RequestHandler{
    Logger log = Logger.getLogger(this.getClass().getName());

    //Singleton
    private static RequestHandler requestHandler;
    private Configuration configuration = Configuration.getInstance();
    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
        String operation = req.getParameter("operation");
        String entryCount = req.getParameter("entryCount");
        String indexName = req.getParameter("indexName");

        try {
            // The thread is kept in the session under "dataGenerationThread". A finished thread is
            // replaced, so the parameters of a later request take effect only once the earlier run
            // is over.
            IndexSampleDataGeneratorThread thread = (IndexSampleDataGeneratorThread) req.getSession().getAttribute("dataGenerationThread");
            if (thread == null || thread.isAlive() == false){
                //no thread yet, or the previous one has finished
                String organizationId = req.getParameter("organizationId");
                // On a search application node, a missing organizationId falls back to the current
                // organization of the requesting user. On other nodes it stays null and is handed
                // to the token helper as is.
                if (configuration.isSearchApplicationNode() && organizationId == null){
                    OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
                    organizationId = currentOrganization.getId();
                }
                thread = new IndexSampleDataGeneratorThread();
                thread.setAuthtoken(EncryptUtil.getAuthToken(organizationId));
                thread.setIndexName(indexName);

                // Without entryCount the thread keeps its own default count. A non-numeric value
                // throws NumberFormatException, which the catch below swallows, so nothing is
                // written back.
                if (entryCount != null){
                    thread.setNumEntries(Long.parseLong(entryCount));
                }

                req.getSession().setAttribute("dataGenerationThread", thread);
            }

            // Any other operation value starts or stops nothing but still gets the confirmation
            // text, e.g. "operation executed pause".
            if (operation.equals("start")){
                thread.start();
            }else if (operation.equals("stop")){
                thread.setStop(true);
            }

            res.getOutputStream().write(("operation executed " + operation).getBytes());
            res.getOutputStream().close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared handler on the first call and returns that same object afterwards.
     */
    public static RequestHandler getInstance() {
        if (requestHandler == null){
            requestHandler = new GenerateSampleDataForIndexHandler();
        }
        return  requestHandler;
    }
}
