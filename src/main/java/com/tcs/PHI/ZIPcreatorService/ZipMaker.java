/*
 * Packs the listed files, in list order, into name.zip in the working directory and returns that
 * file; any IOException becomes IllegalStateException.
 */
package com.tcs.PHI.ZIPcreatorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Puts files into one zip, each under its own name.
 */
public class ZipMaker {

	public File compressToZip(List<File> files, String name) {
		File zip = new File(name + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : files) {
				// Only the bare file name is kept, so two files with equal names make putNextEntry
				// throw a ZipException.
				out.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), out);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return zip;
	}
}
