/*
 * service builds a timing key from the runtime servlet's simple name and the action parameter and
 * starts PerformanceMonitor with it. It calls the subclass's serviceP only once IndexUtil reports
 * the application context ready.
 */
package com.garnelin.http;

import com.garnelin.data.util.IndexUtil;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

// Base servlet that times every request per servlet and 'action' and rejects
// requests until the application context is initialized
public abstract class PerformaceTrackingServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  Logger log = Logger.getLogger(getClass().getName());

  public PerformaceTrackingServlet() {
    super();
  }

  public String getControllerServletName() {
    return this.getClass().getSimpleName();
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    String action = req.getParameter("action");
    // A missing action is timed under undefined, for example ControllerServlet.undefined, so all
    // such requests share one key.
    if (action == null) action = "undefined";

    PerformanceMonitor.startTime(getControllerServletName() + "." + action);

    try {
      if (!IndexUtil.isApplicationContextInitialized()) {
        // A rejected request gets no response content from this code, but its time is still
        // recorded.
        log.warn("Rejecting request as IndexUtil.isApplicationContextInitialized is false");
      } else serviceP(req, res);
    } finally {

      // The finally block ends the timer with the same key even when serviceP throws, so every
      // startTime gets its endTime.
      PerformanceMonitor.endTime(getControllerServletName() + "." + action);
    }
  }

  public abstract void serviceP(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException;
}
