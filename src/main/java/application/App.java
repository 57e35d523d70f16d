/*
 * Runs one export pass for a single store: it gets an API token, fetches three datasets for the
 * bean's from/to range, writes each to a CSV, logs out, zips the CSVs, uploads the zip over SFTP
 * and emails it as an attachment. ServiceBean holds the API session, so the token must be
 * generated before the fetches and logout comes only after all three. The SFTP settings are read
 * from the bean's properties.
 */
package application;

import com.tcs.PHI.APIhandlerService.ServiceBean;
import com.tcs.PHI.ZIPcreatorService.ZipMaker;

import emailHandlerServive.JavaMailClient;

import fileWriter.CsvWriter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import requestMaker.RequestGenerator;

import melreLia.SFTPHandler;

public class App {

	
	private static final Logger log = LoggerFactory.getLogger(App.class);
	
	private String storeId;
	
	public App(String storeId) {
		this.storeId = storeId;
	}
	
	
	/**
	 * 1. Get Api Token
	 * 2. Create Request bodies
	 * 3. Request API for data
	 * 4. Get response and create Objects from them
	 * 5. Create CSVs
	 * 6. Log out from API
	 * 7. Create Zip and return File Object
	 * 8. Send the zip file via email
	 */
	public static void main(String[] args) {
		
		App mainApp = new App("16703");
		mainApp.doEverything();

	}

	public void doEverything() {
		ServiceBean bean = new ServiceBean(storeId);
		CsvWriter writer = new CsvWriter(storeId);
		
		bean.generateApiToken();
		
		RequestGenerator reqGen = new RequestGenerator();
		
		// Arrays.asList evaluates its arguments left to right, so PAYMENT, ITEMRS and CKHEADER are
		// fetched and written in that order, all before logout.
		List<File> csvFiles = Arrays.asList(
				writer.writeToPayment(
						bean.fetchResponseFromApi(
								reqGen.createRequestForPAYMENT(bean.getFrom(), bean.getTo()),
								"PAYMENT")),
				writer.writeToItemRs(
						bean.fetchResponseFromApi(
								reqGen.createRequestForITEMRS(bean.getFrom(), bean.getTo()),
								"ITEMRS")),
				writer.writeToCKHeader(
						bean.fetchResponseFromApi(
								reqGen.createRequestForCKHEADER(bean.getFrom(), bean.getTo()),
								"CKHEADER"))
		);
		
		bean.logOutFromApiSession();
		
		File compressed = new ZipMaker().compressToZip( csvFiles, bean.getStoreSpecificProps().get(0));

		System.out.println("Zip file created in "+ compressed.getAbsolutePath() );
		
		/* Utilise SFTPHandler to handle sftp related tasks and validations */
		Properties props = bean.getSftpProps();
		// Integer.parseInt throws NumberFormatException if SFTP_PORT is missing or not numeric,
		// which stops the run before the upload and email.
		SFTPHandler sftpHandler = new SFTPHandler(
										props.getProperty("SFTP_HOST"),
										Integer.parseInt(props.getProperty("SFTP_PORT")),
										props.getProperty("SFTP_USER"),
										props.getProperty("SFTP_PWD"),
										props.getProperty("SFTP_HOSTDIR"));
		// doSFTP catches connection and transfer errors itself, retrying up to five attempts, so
		// the email below is still attempted after a failed upload.
		sftpHandler.doSFTP(compressed);
		
		// Send the zip file as an attachment via email
		String BODY = String.join(
			    System.getProperty("line.separator"),
			    "<h1>Amazon SES SMTP Email Test</h1>",
			    "<p>This email was sent with Amazon SES</p>",
			    "with .csv files for Indonesia attached in a zip."
		);
		
		// The measured time includes building the mail client from its properties file as well as
		// sending.
		long startTime = System.currentTimeMillis();
		JavaMailClient mailClient = new JavaMailClient("amazonSMTP.properties");
		// The sender address is the SMTP username with a fixed domain appended.
		mailClient.sendMail(
				mailClient.getSMTP_USERNAME().concat("@mailer.example"), 
				"AWS-EU_WEST-1",
				"recipient@mail.example",
				"Test",
				BODY,
				compressed);
		long totalTime = System.currentTimeMillis()-startTime;
		log.info("It took "+totalTime+" milliseconds to send the email....");


	}

}
