/*
 * Both public methods open a stream, hand it to parse and turn any failure into an empty list, so
 * callers never see an exception. parse reads the whole package into memory and decodes it as
 * ISO-8859-1. It then reads the table rows and walks the images in table order, checking each one
 * against its size and checksum. It keeps the images that match the hardware revision and differ
 * from the running version. Entries reach the list only once every image has passed.
 */
package co.kr.veldazo.sled.packageUpdate;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the image table of a multi-image firmware package. A package is a text table, then the
 * images in table order:
 * <pre>
 * count
 * type,model,hwRevision,version,size,checksum   (count lines; the checksum is the sum of the
 * ...                                            image's bytes, in hex)
 * image bytes ...
 * </pre>
 * An image's offset is where it starts in the file. The list holds the images made for the
 * given hardware revision whose version is not the one the sled runs (an MCU image against the
 * MCU version, an RFID image against the RFID version). A package that is not such a table, or
 * whose images do not fill it or fail their checksum, yields no images.
 */
public class PackageUpdataFile {
    private static final String TAG = PackageUpdataFile.class.getSimpleName();

    public PkgEntryInfoList parserPackageUpdataFile(Context context, String path, int hwRevision, String mcuVersion, String rfidVersion) {
        try (InputStream in = new FileInputStream(path)) {
            return parse(in, hwRevision, mcuVersion, rfidVersion);
        } catch (IOException e) {
            Log.d(TAG, "parserPackageUpdataFile::" + e);
            return new PkgEntryInfoList();
        }
    }

    public PkgEntryInfoList parserPackageUpdataFile(Context context, Uri uri, int hwRevision, String mcuVersion, String rfidVersion) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return parse(in, hwRevision, mcuVersion, rfidVersion);
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "parserPackageUpdataFile::" + e);
            return new PkgEntryInfoList();
        }
    }

    private static PkgEntryInfoList parse(InputStream in, int hwRevision, String mcuVersion, String rfidVersion) throws IOException {
        PkgEntryInfoList list = new PkgEntryInfoList();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            all.write(buffer, 0, n);
        }
        byte[] bytes = all.toByteArray();
        // one character a byte, so a place in the text is the same place in the file
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        List<PkgEntryInfo> entries = new ArrayList<>();
        try {
            int end = text.indexOf('\n');
            // A missing newline or a non-numeric or negative count throws here and lands in the
            // catch below.
            String[][] rows = new String[Integer.parseInt(text.substring(0, end).trim())][];
            for (int i = 0; i < rows.length; i++) {
                int start = end + 1;
                end = text.indexOf('\n', start);
                // trim drops a trailing carriage return, so tables with CRLF line ends parse too.
                rows[i] = text.substring(start, end).trim().split(",");
            }
            // Images start right after the last table line. Example: "1\n" followed by
            // "MCU,X,2,1.0,3,6\n" puts that newline at 17, so the image starts at 18.
            long offset = end + 1;
            for (String[] row : rows) {
                long size = Long.parseLong(row[4]);
                long sum = 0;
                for (long i = offset; i < offset + size && i < bytes.length; i++) {
                    sum += bytes[(int) i] & 0xFF;
                }
                // Example: three image bytes 1, 2 and 3 sum to 6, which matches checksum "6"; an
                // image running past the end of the file is refused as well.
                if (offset + size > bytes.length || sum != Long.parseLong(row[5], 16)) {
                    Log.d(TAG, "parse::" + row[0] + " image does not match the table, package refused");
                    return list;
                }
                // Types other than MCU and RFID have no version to compare, so they are kept
                // whenever the revision matches.
                String current = "MCU".equals(row[0]) ? mcuVersion : "RFID".equals(row[0]) ? rfidVersion : null;
                if (Integer.parseInt(row[2]) == hwRevision && !row[3].equals(current)) {
                    entries.add(new PkgEntryInfo(row[0], row[1], offset, size));
                }
                offset += size;
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "parse::not a package: " + e);
            return list;
        }
        // Reached only if every row passed, so a refusal anywhere leaves the list empty.
        list.getEntries().addAll(entries);
        return list;
    }
}
