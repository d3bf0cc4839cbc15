/*
 * Writes files and whole directory trees into one zip archive, and reads the trimmed, non-blank
 * lines of a text stream. zipFiles opens a single ZipOutputStream and passes each top-level file
 * to addFileToZip with an empty parent name. addFileToZip recurses into directories, so each entry
 * name carries the slash-joined names of its ancestors, and only regular files produce entries.
 * The charset names and the log tag come from a string table that the static initializer builds
 * when the class loads.
 */
package cn.jiguang.device;

import cn.jiguang.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {

	private static void addFileToZip(File file, ZipOutputStream zipOutput, String parentName) throws IOException {
		// A blank parent means top level, so no separator is added; for example, parent "a" and
		// file "b.txt" give "a/b.txt".
		String path = parentName + (parentName.trim().length() == 0 ? "" : "/") + file.getName();
		// re-encode the entry name before it is used for the entry and its children
		String entryName = new String(path.getBytes(strings[1]), strings[0]);
		if (!file.isDirectory()) {
			// A new 1 MiB copy buffer is allocated for every file.
			byte[] bs = new byte[1024 * 1024];
			try (BufferedInputStream buff = new BufferedInputStream(new FileInputStream(file), 1024 * 1024)) {
				// The entry opens only after the FileInputStream is created, so an unreadable file
				// throws before any empty entry is written.
				zipOutput.putNextEntry(new ZipEntry(entryName));
				int read;
				while ((read = buff.read(bs)) != -1) {
					zipOutput.write(bs, 0, read);
				}
			}
			zipOutput.flush();
			zipOutput.closeEntry();
		} else {
			File[] files = file.listFiles();
			// listFiles returns null on an I/O error, and such a directory then adds nothing; an
			// empty directory also leaves no trace in the archive.
			if (files != null) {
				for (File f : files) {
					addFileToZip(f, zipOutput, entryName);
				}
			}

		}

	}

	 public static void zipFiles(Collection<File> files, File zip) throws IOException {
		// Closing the stream through try-with-resources finishes the archive; an IOException from
		// any file stops the loop and propagates.
		try (ZipOutputStream zipOutput = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip), 1024 * 1024))) {
			for (File f : files) {
				addFileToZip(f, zipOutput, "");
			}
		}
	}

  /**
   * Returns the lines in stream order with blank lines dropped; on any exception, including an
   * unsupported charset, it logs a warning and returns the lines read so far, never null.
   */
  public static ArrayList<String> readLines(InputStream input) {
    ArrayList<String> lines = new ArrayList<String>();
    InputStreamReader isr = null;
    try {
      isr = new InputStreamReader(input, strings[2]);
      BufferedReader buff = new BufferedReader(isr, 1024 * 2);
      String line;
      while (null != (line = buff.readLine())) {
        line = line.trim();
        if (!"".equals(line)) {
            lines.add(line);
        }
      }
      buff.close();
    } catch (Exception e) {
      Logger.warn(strings[3], e.getMessage());
    } finally {
      // Closing the reader also closes the caller's InputStream.
      if (null != isr) {
        try {
          isr.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return lines;
  }

  // obfuscated string table, decoded once when the class is loaded
  private static final String[] strings;
  static {
    // Each pass decodes one string and stores it in the next slot; count starts at -1 and the loop
    // stops once it reaches 2, so slots 0 through 3 are filled.
    String[] strs = new String[4];
    int string_count = 0;

    String tmp = "";
    int count = -1;
    l1:while (true)
    {
      char[] chars = tmp.toCharArray();
      final int length = chars.length;
      int i = 0;
      // a one-char string is decoded before the bounds check
      boolean checkBounds = length != 1;
      while (true)
      {
        // The flag alternates between decoding chars[i] and testing i against length, so each
        // index below length is XORed once with the key picked by i % 5.
        if (!checkBounds) {
          char c = chars[i];
          switch (i % 5)
          {
            case 0:
              c = (char)(c ^ 0x7D);
              break;
            case 1:
              c = (char)(c ^ 0x73);
              break;
            case 2:
              c = (char)(c ^ 0x5E);
              break;
            case 3:
              c = (char)(c ^ 0x23);
              break;
            default:
              c = (char)(c ^ 0x7C);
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
      if (count == 2) {
        break l1;
      }
      string_count++;
      count++;
      tmp = "";
    }
    strings = strs;
  }
}
