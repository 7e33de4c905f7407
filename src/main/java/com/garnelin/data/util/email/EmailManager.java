/*
 * Queues outgoing mail on a fixed-size background thread pool so callers do not wait for SMTP
 * delivery. A single eagerly created instance reads the SMTP host, port, sender address and
 * credentials from Configuration and wraps each message in a SendEmailTask. Alert mail fans out to
 * one task per recipient, and registration mail becomes one task addressed to the new user.
 * shutdown stops the pool once mail is no longer needed.
 */
package com.garnelin.data.util.email;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.NamedThreadFactory;
import com.garnelin.http.user.node.dashboard.alerts.AlertInfo;
import com.garnelin.http.user.node.json.UserJson;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class EmailManager {

  private static EmailManager instance = new EmailManager();

  private ExecutorService sendEmailThreadPool;

  /**
   * Field initializers run before the constructor body, so configuration is already set when the
   * constructor reads the pool size from it.
   */
  private Configuration configuration = Configuration.getInstance();
  Logger log = Logger.getLogger(getClass().getName());
  private int numEmailTasksSubmitted;

  private EmailManager() {
    int poolSize = configuration.getThreadsDashboardRefreshThreadPool();
    ThreadFactory threadFactory = new NamedThreadFactory("sendEmailThread");

    // A fixed pool runs at most poolSize sends at once, and further tasks wait in the pool's
    // queue.
    sendEmailThreadPool = Executors.newFixedThreadPool(poolSize,
        threadFactory);

  }

  public static EmailManager getInstance() {
    return instance;
  }

  public void sendAlertsEmail(AlertInfo alertInfo, String emailBody, String emailSubject) {
    //send emails one by one ....
    String smtpHost = configuration.getSmtpHost();
    int smtpPort = configuration.getSmtpPort();
    String fromEmail = configuration.getSupportEmail();

    List<String> emails = alertInfo.getEmails();
    // One task is submitted per address, so an empty list submits nothing.
    for (String toEmail : emails) {

      sendEmail(fromEmail, toEmail, configuration.getSmtpUser(),
          configuration.getSmtpPassword(), smtpHost,
          smtpPort, emailSubject, emailBody);
    }

  }

  public void sendRegistrationEmail(UserJson userJson) {

    String smtpHost = configuration.getSmtpHost();
    int smtpPort = configuration.getSmtpPort();
    String fromEmail = configuration.getSupportEmail();

    StringBuilder content = new StringBuilder();

    String emailBody = "Garnelin Registration\n" + "\n" + "Welcome to Garnelin.... " + "\n"
        + "\n" + "login:" + userJson.getLogin() + " \n" + "\n"
        + "\n"
        + "Send suggestions, queries , recommendations etc to support@helpdesk.example";

    sendEmail(fromEmail, userJson.getEmail(), configuration.getSmtpUser(),
        configuration.getSmtpPassword(), smtpHost,
        smtpPort, "Garnelin Registration Email", emailBody);
  }

  public void sendEmail(String fromEmail, String toEmail, String googleUser, String googlePassword,
      String smtpHost, int smtpPort, String subject, String messageStr) {
    numEmailTasksSubmitted++;

    log.info("Email tasks submitted till now:" + numEmailTasksSubmitted);
    SendEmailTask sendEmail = new SendEmailTask(fromEmail, toEmail, googleUser, googlePassword,
        smtpHost, smtpPort, subject, messageStr);

    // The returned Future is not kept, so the task's result and any exception it throws never
    // reach the caller.
    sendEmailThreadPool.submit(sendEmail);

  }

  public void shutdown() {
    log.info("Shutting down dashboardRefreshThreadPool");
    sendEmailThreadPool.shutdown();
    try {
      // Waits up to 5 seconds for queued and running sends to finish; shutdownNow then interrupts
      // whatever is still running, and it also runs after an interrupted wait.
      sendEmailThreadPool.awaitTermination(5, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    sendEmailThreadPool.shutdownNow();
  }
}
