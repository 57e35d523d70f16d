/*
 * Runs the whole job against local servers started once before all tests: the point-of-sale API,
 * SFTP and SMTP. One test checks the written CSVs, the zip's entries, a byte-for-byte match of the
 * uploaded copy, and the mail carrying the zip. The others check that data needs a live API token
 * and that a refused SFTP login uploads nothing.
 */
import static org.junit.Assert.*;

import application.App;
import com.tcs.PHI.APIhandlerService.ServiceBean;
import jakarta.mail.internet.*;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.zip.ZipFile;
import melreLia.SFTPHandler;
import org.junit.*;
import requestMaker.RequestGenerator;

public class AppTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		// user.home is redirected to a fresh temporary folder, so the known_hosts written below is
		// the only one under it.
		Path ssh = Files.createDirectories(Files.createTempDirectory("home").resolve(".ssh"));
		System.setProperty("user.home", ssh.getParent().toString());
		Stubs.main(new String[0]);
		// Written after Stubs.main, because the host key line only exists once the SFTP server has
		// started.
		Files.writeString(ssh.resolve("known_hosts"), Stubs.knownHost + "\n");
	}

	@Test
	public void runsEveryJob() throws Exception {
		Path uploaded = Path.of("sftp-root/upload/ID16703_SALES.zip");
		// Removed first, so an upload left by an earlier run cannot pass the byte comparison
		// below.
		Files.deleteIfExists(uploaded);
		new App("16703").doEverything();

		assertEquals("BUSINESS_DATE,TENDER,AMOUNT\n2026-12-01,CASH,12.50\n2026-12-07,CARD,8.00\n",
				Files.readString(Path.of("16703_PAYMENT.csv")));
		// The item containing a comma comes out wrapped in quotes.
		assertEquals("BUSINESS_DATE,ITEM,QTY\n2026-12-02,\"Rice, fried\",2\n", Files.readString(Path.of("16703_ITEMRS.csv")));
		assertEquals("BUSINESS_DATE,TABLE_NO,TOTAL\n2026-12-03,4,12.50\n", Files.readString(Path.of("16703_CKHEADER.csv")));
		assertEquals("[16703_PAYMENT.csv, 16703_ITEMRS.csv, 16703_CKHEADER.csv]",
				Collections.list(new ZipFile("ID16703_SALES.zip").entries()).toString());
		byte[] zip = Files.readAllBytes(Path.of("ID16703_SALES.zip"));
		assertArrayEquals(zip, Files.readAllBytes(uploaded));

		MimeMessage[] mails = Stubs.mail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("AWS-EU_WEST-1 <sender@mailer.example> [recipient@mail.example] Test",
				mails[0].getFrom()[0] + " " + Arrays.toString(mails[0].getAllRecipients()) + " " + mails[0].getSubject());
		MimeMultipart parts = (MimeMultipart) mails[0].getContent();
		assertTrue(parts.getBodyPart(0).getContent().toString().contains("<h1>Amazon SES SMTP Email Test</h1>"));
		assertArrayEquals(zip, parts.getBodyPart(1).getInputStream().readAllBytes());
	}

	@Test
	public void dataNeedsLiveToken() {
		ServiceBean bean = new ServiceBean("16703");
		String request = new RequestGenerator().createRequestForPAYMENT(bean.getFrom(), bean.getTo());
		// Before login the token is null, which the local API answers with 401, so send throws;
		// after logout the token is no longer live and the same happens.
		assertThrows(IllegalStateException.class, () -> bean.fetchResponseFromApi(request, "PAYMENT"));
		bean.generateApiToken();
		bean.fetchResponseFromApi(request, "PAYMENT");
		bean.logOutFromApiSession();
		assertThrows(IllegalStateException.class, () -> bean.fetchResponseFromApi(request, "PAYMENT"));
	}

	@Test
	public void refusedSftpLoginUploadsNothing() throws Exception {
		File file = Files.writeString(Path.of("refused.csv"), "x").toFile();
		new SFTPHandler("localhost", 2222, "sftpuser", "wrong", "/upload").doSFTP(file);
		assertFalse(new File("sftp-root/upload/refused.csv").exists());
	}
}
