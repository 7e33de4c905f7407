/*
 * Carries one message's addressing, SMTP settings and text from EmailManager to a pool thread,
 * where call hands them to IndexUtil.sendEmail2 and logs whether delivery succeeded.
 */
package com.garnelin.data.util.email;

import com.garnelin.data.util.IndexUtil;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class SendEmailTask implements Callable<Boolean> {
	Logger log = Logger.getLogger(getClass().getName());
	private String fromEmail;
	private String toEmail;
	private String googleUser;
	private String googlePassword;
	private String smtpHost;
	private int smtpPort;
	private String subject;
	private String messageStr;

	/**
	 * All values are fixed at construction and read only by call, so one instance describes
	 * exactly one send.
	 */
	public SendEmailTask(String fromEmail, String toEmail, String googleUser, String googlePassword,
			String smtpHost, int smtpPort, String subject, String messageStr) {
		super();
		this.fromEmail = fromEmail;
		this.toEmail = toEmail;
		this.googleUser = googleUser;
		this.googlePassword = googlePassword;
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.subject = subject;
		this.messageStr = messageStr;
	}


	@Override
	public Boolean call() throws Exception {

		log.info("Sending email to :" + toEmail + " from:" + fromEmail
				+ " googleUser:" + googleUser
				+ " subject:" + subject
				+ " message:" + messageStr);

		// The boolean outcome of sendEmail2 only decides which log line is written below.
		boolean result = IndexUtil.sendEmail2(fromEmail, toEmail,
				googleUser,
				googlePassword, smtpHost,
				smtpPort, subject, messageStr);

		if (result == false) {

			log.error("Failed sending message to:" + toEmail + " from:" + fromEmail
					+ " subject:" + subject);
		}
		else
		{
			log.info("Successfully send email to:" + toEmail + " from:" + fromEmail
					+ " subject:" + subject);
		}

		return Boolean.TRUE;
	}
}
