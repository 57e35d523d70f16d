/*
 * Sends one HTML mail with a single file attachment through Jakarta Mail. One properties file from
 * the classpath supplies both the mail.* session settings and the SMTP login. Any failure, while
 * loading or while sending, is rethrown as IllegalStateException.
 */
package emailHandlerServive;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.util.Properties;

/**
 * Sends HTML mails with one attachment over SMTP; the login and the mail.smtp settings come from a
 * properties file.
 */
public class JavaMailClient {

	private Properties props = new Properties();

	public JavaMailClient(String propertiesFile) {
		try {
			props.load(JavaMailClient.class.getResourceAsStream("/" + propertiesFile));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSMTP_USERNAME() {
		return props.getProperty("SMTP_USERNAME");
	}

	public void sendMail(String from, String fromName, String to, String subject, String body, File attachment) {
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(from, fromName));
			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
			msg.setSubject(subject);
			MimeBodyPart html = new MimeBodyPart();
			html.setContent(body, "text/html; charset=UTF-8");
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile(attachment);
			// The HTML body is the first part and the attachment the second, which is the order
			// receivers see them in.
			msg.setContent(new MimeMultipart(html, file));
			// The login is passed directly here instead of through an Authenticator on the
			// session.
			Transport.send(msg, getSMTP_USERNAME(), props.getProperty("SMTP_PASSWORD"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
