package melreLia;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads one file over SFTP with password login, then checks the remote directory listing for its
 * name.
 */
public class SFTPHandler {

	private static final Logger log = LoggerFactory.getLogger(SFTPHandler.class);

	private String SFTPHOST = null;
	private int SFTPPORT;
	private String SFTPUSER = null;
	private String SFTPPASS = null;
	private String SFTPWORKINGDIR = null;

	/**
	 * Sftp constructor with all the neccessary parameters.
	 * 
	 * @param SFTPHOST
	 * @param SFTPPORT
	 * @param SFTPUSER
	 * @param SFTPPASS
	 * @param SFTPWORKINGDIR
	 */
	public SFTPHandler(String SFTPHOST, int SFTPPORT, String SFTPUSER, String SFTPPASS, String SFTPWORKINGDIR) {
		this.SFTPHOST = SFTPHOST;
		this.SFTPPORT = SFTPPORT;
		this.SFTPUSER = SFTPUSER;
		this.SFTPPASS = SFTPPASS;
		this.SFTPWORKINGDIR = SFTPWORKINGDIR;
	}


	/**
	 * Sftp method which does the job of uploading the file to the server
	 * It will try to upload the zip file for 5 times if it fails
	 * After uploading just validation will happen where it verifies whether it is uploaded or not.
	 * @param sourceFile
	 */
	public void doSFTP(File sourceFile) {
		log.info("Inside doSFTP() method to upload and verify the file");

		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;
		JSch jsch = new JSch();

		Vector<String> fileList = null;
		int errorCount = 0;
		boolean fileUplSuccess = false;

		// Each pass opens a fresh session and channel. There are at most 5 passes, and the loop
		// stops after the first pass without a JSch or SFTP error.
		do {

			try {
				// Reset to true at the start of every pass; only the JSch and SFTP handlers set it
				// back to false.
				fileUplSuccess = true;
				jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
				session = jsch.getSession(SFTPUSER, SFTPHOST, SFTPPORT);
				log.debug("session connected ...");
				session.setPassword(SFTPPASS);
				Properties config = new Properties();
				// With strict checking, the host key must already be in known_hosts under the
				// user's home; an unknown or changed key throws JSchException and counts as a
				// failed pass.
				config.put("StrictHostKeyChecking", "yes");
				session.setConfig(config);
				session.connect();
				log.debug("Sftp Session connected ...");
				channel = session.openChannel("sftp");
				log.debug("Sftp Channel opened ...");
				channelSftp = (ChannelSftp) channel;
				channelSftp.connect();
				log.info(" Sftp channel opened and connected ...");
				
				channelSftp.cd(SFTPWORKINGDIR); 
				try (FileInputStream in = new FileInputStream(sourceFile)) {
					channelSftp.put(in, sourceFile.getName());
				}
				
				// Lists all the files present in SFTPWORKINGDIR
				fileList = channelSftp.ls(SFTPWORKINGDIR);

			} catch (JSchException e) {
				errorCount++;
				fileUplSuccess = false;
				log.error(e.getMessage());

			} catch (SftpException e) {
				errorCount++;
				fileUplSuccess = false;
				log.error(e.getMessage());

			} catch (IOException e) {
				log.error(e.getMessage());

			} finally {
				/** Error handlings for disconnecting from the server **/
				if (channelSftp != null) {
					channelSftp.exit();
					log.debug(" sftp Channel exited.");
				}

				if (channel != null) {
					channel.disconnect();
					log.debug(" Channel disconnected.");
				}

				if (session != null) {
					session.disconnect();
					log.debug(" Host Session disconnected.");
				}
			}

		} while ((errorCount < 5) && !fileUplSuccess); // upload for 5 times or successful upload

		// To make sure file uploaded successfully is in the server or not
		fileUploadValidation(fileList,sourceFile.getName());
		
		log.info("Exiting from method - doSFTP() ...");

	}

	
	/**
	 * Verification of whether the file is uploaded successfullly or not 
	 * @param fileList
	 * @param uploadedFileName
	 */
	public void fileUploadValidation(Vector<String> fileList, String uploadedFileName) {
		
		// Stays false on an empty listing, which is then logged as a failed upload.
		boolean isFileExists = false;

		// No listing means the upload did not complete
		if (fileList == null) {
			log.info("\'" + uploadedFileName + "' failed to get uploaded ...");
			return;
		}

		// Convert the Vector to array so that we can iterate through the list easily
		Object[] objList = fileList.toArray();

		for (int i = 0; i < objList.length; i++) {
			// Entries are matched by their text form, so any entry whose text contains the
			// uploaded name counts as found.
			String fileName = objList[i].toString();
			isFileExists = fileName.contains(uploadedFileName);

			if (isFileExists) {
				log.info("\'" + uploadedFileName + "' was uploaded successfully ...");
				break;
			}

		}

		if (!isFileExists)
			log.info("\'" + uploadedFileName + "' failed to get uploaded ...");
	}	

	
}
