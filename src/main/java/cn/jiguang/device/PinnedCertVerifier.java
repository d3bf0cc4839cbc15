/*
 * Serves as a hostname verifier and as an X509 trust manager that checks server chains against a
 * trust store holding one certificate parsed from the string table. The constructor places that
 * certificate in an in-memory KeyStore and keeps the first X509TrustManager that the default
 * factory builds from it. If any step fails, the exception is printed and that field stays null.
 * checkServerTrusted rejects empty chains, checks the leaf's validity dates, then hands the chain
 * to the kept manager. Hostname checks depend only on the static rejectAll flag.
 */
package cn.jiguang.device;

import cn.jiguang.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinnedCertVerifier implements HostnameVerifier, X509TrustManager {

	private X509TrustManager pinnedTrustManager;
	/**
	 * This field is public and mutable, and verify reads it on every call; the static initializer
	 * sets it to false again.
	 */
	public static boolean rejectAll = false;

	public PinnedCertVerifier() {
		try {

			CertificateFactory cf = CertificateFactory.getInstance(strings[4]);
			InputStream certInput = new ByteArrayInputStream(strings[5].getBytes());
			X509Certificate cert = (X509Certificate) cf.generateCertificate(certInput);
			certInput.close();
			KeyStore.TrustedCertificateEntry certEntry = new KeyStore.TrustedCertificateEntry(cert);
			KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty store, and KeyStore requires this before setEntry
			// will work.
			localTrustStore.load(null, null);
			localTrustStore.setEntry(strings[3], certEntry, null);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(localTrustStore);
			// Only the first X509TrustManager is kept; if the factory returns none, the field
			// stays null.
			for (TrustManager t : tmf.getTrustManagers()) {
				if (t instanceof X509TrustManager) {
					pinnedTrustManager = (X509TrustManager) t;
					break;
				}
			}

		} catch (Exception e) {
			// The exception is swallowed, so the object is still created, and checkServerTrusted
			// then fails with a CertificateException.
			e.printStackTrace();
		}
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		// The hostname and the session are ignored; only the flag decides the result.
		if (rejectAll) {
			return false;
		}
		return true;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
		// Client chains are only logged and never checked.
		Logger.debug(strings[2],strings[7]);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		Logger.debug(strings[2],strings[1]);
		if (chain == null || chain.length == 0) {
			throw new CertificateException(strings[0]);
		}
		// checkValidity throws a CertificateException subclass for an expired or not-yet-valid
		// leaf, and that aborts the handshake; a null leaf skips the date check, but the chain
		// still goes to the kept manager.
		if (chain[0] != null) {
			chain[0].checkValidity();
		}
		if (pinnedTrustManager == null) {
			throw new CertificateException(strings[0]);
		}
		pinnedTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		Logger.debug(strings[2],strings[6]);
		// The result comes from the manager built over the single-entry store.
		return pinnedTrustManager.getAcceptedIssuers();
	}

	  // obfuscated string table, decoded once when the class is loaded
	  private static final String[] strings;
	  static {
	    // Here count stops at 6, so all eight slots, 0 through 7, are filled, with the same
	    // per-index XOR scheme as the table in the other class.
	    String[] strs = new String[8];
	    int string_count = 0;

	    String tmp = "";
	    int count = -1;
	    label27: 
	      while (true)
	      {
	        char[] chars = tmp.toCharArray();
	        final int length = chars.length;
	        int i = 0;
	        // a one-char string is decoded before the bounds check
	        boolean checkBounds = length != 1;
	        while (true)
	        {
	          if (!checkBounds) {
	            char c = chars[i];
	            switch (i % 5)
	            {
	            case 0:
	              c = (char)(c ^ 0x1A);
	              break;
	            case 1:
	              c = (char)(c ^ 0x7F);
	              break;
	            case 2:
	              c = (char)(c ^ 0x1A);
	              break;
	            case 3:
	              c = (char)(c ^ 0x1E);
	              break;
	            default: 
	              c = (char)(c ^ 0xF);
	              break;
	            }
	            chars[i] = c;
	            i++;
	            checkBounds = true;
	            continue;
	          }
	          if (length <= i) {
	            break;
	          }
	          checkBounds = false;
	        }
	        strs[string_count] = new String(chars).intern();
	        if (count == 6) {
	          break label27;
	        }
	        string_count++;
	        count++;
	        tmp = "";
	      }
	    strings = strs;
	    rejectAll = false;
	  }
}
