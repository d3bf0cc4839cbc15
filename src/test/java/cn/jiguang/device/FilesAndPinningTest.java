/*
 * Checks how FileUtils and PinnedCertVerifier behave as configured. Reading yields no lines, and
 * zipping fails after the target file is created. Every server chain is refused, while hostname
 * checks pass unless the static rejectAll flag is set.
 */
package cn.jiguang.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesAndPinningTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesHangOnTheBlankCharset() throws Exception {
        // the blank charset name: no line is read, no entry is named
        assertTrue(FileUtils.readLines(new ByteArrayInputStream("a\n\n b \n".getBytes())).isEmpty());
        File f = tmp.newFile("a.txt");
        try (FileWriter w = new FileWriter(f)) {
            w.write("x");
        }
        File zip = new File(tmp.getRoot(), "out.zip");
        // zipFiles throws IOException, yet the output file exists afterwards, so it is created
        // before any entry is written.
        assertThrows(IOException.class, () -> FileUtils.zipFiles(Collections.singletonList(f), zip));
        assertTrue(zip.exists());
    }

    @Test
    public void pinnedCertVerifier() {
        // the blank certificate type loads no pinned certificate: no server is trusted
        PinnedCertVerifier v = new PinnedCertVerifier();
        // A null chain, an empty chain and a chain with one null element are all refused.
        assertThrows(CertificateException.class, () -> v.checkServerTrusted(null, "RSA"));
        assertThrows(CertificateException.class, () -> v.checkServerTrusted(new X509Certificate[0], "RSA"));
        assertThrows(CertificateException.class, () -> v.checkServerTrusted(new X509Certificate[1], "RSA"));
        // The client check returns normally even for a null chain.
        v.checkClientTrusted(null, "RSA");
        assertTrue(v.verify("host", null));
        // rejectAll is static and shared by every verifier, so it is reset in finally. Left set,
        // it would fail every later verify in the same JVM.
        PinnedCertVerifier.rejectAll = true;
        try {
            assertFalse(v.verify("host", null));
        } finally {
            PinnedCertVerifier.rejectAll = false;
        }
    }
}
