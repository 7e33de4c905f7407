/*
 * Base type for user HTTP handlers. Subclasses implement handleRequest and share helpers for
 * forwarding or redirecting to a success URL. They also share a helper that loads the persisted
 * user node info holder, stored under the key "userNodeInfo1" in the namespace given by its
 * provider.
 */
package com.garnelin.http.user.handler;

import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.http.user.node.data.UserNodeInfoHolder;
import com.garnelin.http.user.node.data.UserNodeInfoHolderNamespaceProvider;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class UserRequestHandler {

    static Logger log = Logger.getLogger(UserRequestHandler.class);
    
    /**
     * Persistence store the holder is read from; obtained once per handler instance.
     */
    private PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();

    private NameSpaceProvider userNodeInfoHolderNameSpaceProvider = new UserNodeInfoHolderNamespaceProvider();
    
    public abstract void handleRequest(HttpServletRequest req, HttpServletResponse res, String action);

    public void forwardToSuccessURL(HttpServletRequest req, HttpServletResponse res) {
        String url = req.getParameter("successURL");
        try {
            // Forwarding happens only when a successURL parameter is present and passes
            // isForwardablePath; otherwise the method returns without writing anything.
            if (url != null && isForwardablePath(url)) {
                req.getRequestDispatcher(url).forward(req, res);
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e );
        } 
    }
    
    public static boolean isForwardablePath(String url) {
        // Only the part before the first '?' is checked, upper-cased so the WEB-INF and META-INF
        // tests ignore case. Example: "/home.jsp?next=../x" checks "/HOME.JSP" and passes, while
        // "/web-inf/a.jsp" becomes "/WEB-INF/A.JSP" and fails. Any '%' in the path also fails.
        String path = url.split("\\?", 2)[0].toUpperCase(Locale.ENGLISH);
        return path.indexOf("..") < 0 && path.indexOf('%') < 0
                && path.indexOf("WEB-INF") < 0 && path.indexOf("META-INF") < 0;
    }

    public void redirectToSuccessURL(HttpServletRequest req, HttpServletResponse res, String successURL) {
        String url = successURL;
        try {
            // A null target sends nothing; send errors are logged, not rethrown.
            if (url != null) {
                res.sendRedirect(url);
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e );
        } 
    }
    
    public UserNodeInfoHolder getUserNodeInfoHolder() {
    	try{
    		log.debug("Getting userNodeInfoHolder: userNodeInfo1 Namespace:" + userNodeInfoHolderNameSpaceProvider.getNameSpace());
    		return (UserNodeInfoHolder)persistanceManager.getItem("userNodeInfo1", UserNodeInfoHolder.PERSISTANCE_TYPE, userNodeInfoHolderNameSpaceProvider);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }

}
