/*
 * Extracts every entry of a zip archive into a target directory, optionally lower-casing entry
 * names. unzip reads the entries in order from one ZipInputStream, creates directories, and skips
 * any entry whose canonical path lies outside the target. unzipEntry copies the current entry's
 * bytes from that shared stream until the entry ends.
 */
package com.zalravan.hssb.befly_mom.protocol;

import com.zalravan.hssb.befly_mom.common.XLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XZip {
	private static final int BUFFER_SIZE = 2048;

	public static void unzip(File zipFile, File targetDirectory, boolean lowerCase) throws Exception {

		XLog.e(">>> zipFile here : " + zipFile + "     targetDir here : " + targetDirectory);
		ZipInputStream zis = null;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			ZipEntry ze = null;
			// The trailing separator stops a sibling such as "/t/outx" from matching the target
			// "/t/out".
			String targetRoot = targetDirectory.getCanonicalPath() + File.separator;
			
			while ((ze = zis.getNextEntry()) != null) {

				String fileNameToUnzip = ze.getName();
				XLog.d("  fileNameToUnzip : " + fileNameToUnzip);
				
				if ( lowerCase ) {
					// Lower-casing happens before the path is resolved, so the bounds check and
					// the created file both use the lowered name, converted with the default
					// locale.
					fileNameToUnzip = fileNameToUnzip.toLowerCase();
				}
				
				File targetFile = new File(targetDirectory, fileNameToUnzip);
				XLog.i("  targetFile : " + targetFile);
				XLog.i("  zentry.isDirectory() : " + ze.isDirectory());
				
				// 대상 폴더 밖을 가리키는 항목은 건너뜀
				String targetPath = targetFile.getCanonicalPath();
				// The second condition accepts an entry that resolves to the target directory
				// itself.
				if ( !targetPath.startsWith(targetRoot) && !(targetPath + File.separator).equals(targetRoot) ) {
					continue;
				}
				
				if ( ze.isDirectory() ) {
					File dir = new File(targetFile.getAbsolutePath());
					dir.mkdirs();
				} else {
					// The parent folders are created here because an archive may list a file
					// before its directory entry, or have no directory entry at all.
					File dir = new File(targetFile.getParent());
					dir.mkdirs();
					unzipEntry(zis, targetFile);
				}
			}
		} finally {
			if (zis != null) {
				zis.close();
			}
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	/**
	 * read returns -1 at the end of the current entry, not the end of the archive, and the stream
	 * stays open for the next getNextEntry. An existing target file is overwritten, and the same
	 * File is returned.
	 */
	protected static File unzipEntry(ZipInputStream zipfile, File targetFile) throws Exception {
		FileOutputStream fout = null;
		XLog.e("unzipEntry >>> ZipInputStream here : " + zipfile + "     targetFile here : " + targetFile);
		
		try {
			fout = new FileOutputStream(targetFile);
			
			byte[] buffer = new byte[BUFFER_SIZE];
			int nByte;
			while ((nByte = zipfile.read(buffer)) != -1) {
				fout.write(buffer, 0, nByte);
			}
		} finally {
			if (fout != null) {
				fout.close();
			}
		}
		
		return targetFile;
	}
}
