/*
 * Writes a zip holding one entry whose name climbs out of the target with "../" and one nested
 * entry, unpacks it with XZip.unzip, then checks that only the nested file is written.
 */
package com.zalravan.hssb.befly_mom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalravan.hssb.befly_mom.protocol.XZip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpacking skips an entry that points outside the target folder. */
@RunWith(RobolectricTestRunner.class)
public class XZipTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void entryOutsideTheTargetIsSkipped() throws Exception {
		File zip = temp.newFile("pages.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "../outside.html", "sub/page.html" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		File target = new File(temp.getRoot(), "pages");
		XZip.unzip(zip, target, false);
		assertTrue(new File(target, "sub/page.html").isFile());
		// The entry "../outside.html", resolved against the "pages" folder, would land in the
		// temporary root, so that is where an escaped write would show up.
		assertFalse(new File(temp.getRoot(), "outside.html").exists());
	}
}
