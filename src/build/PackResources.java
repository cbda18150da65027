/*
 * Packs a resource directory into one archive. main builds each member in MEMBERS from its source,
 * picking the packer by the member's name: PNG files are copied as they are, text.txt becomes a
 * string table, mu.txt becomes sound records, ma.txt becomes level records, and every other .txt
 * becomes four-byte frame rows. main then writes a header of (int length, UTF name) pairs ended by
 * an int 0, followed by the blobs in the same order. The offset of any blob is therefore the sum
 * of the lengths listed before it in the header.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.StringTokenizer;

/**
 * Build step: packs the readable sources in src/main/res into res1.bin, the archive that
 * MainMIDlet.loadResource reads: (int length, UTF name) pairs ending with an int 0, then the blobs
 * in header order. Usage: java PackResources.java RESDIR OUTFILE
 */
public class PackResources {

    /**
     * The order here fixes both the header order and the blob order. A .bin member is packed from
     * the file of the same name with .txt in place of .bin, so wiz.bin comes from wiz.txt.
     */
    static final String[] MEMBERS = {"text.bin", "mu.bin", "bk.bin", "co.bin", "wiz.bin", "an.bin", "ma.bin",
        "company.png", "logo.png", "common.png", "world0.png", "world1.png", "world2.png", "continue.png"};

    /** The tile bytes of '.', '=', '#' and 'E'. */
    static final int[] TILES = {0, 32 + 1, 64 + 2, 13};

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        byte[][] blobs = new byte[MEMBERS.length][];
        for (int i = 0; i < MEMBERS.length; i++) {
            String name = MEMBERS[i];
            // PNG names contain no ".bin", so source is simply the PNG's own name and is not used
            // for them.
            String source = name.replace(".bin", ".txt");
            if (name.endsWith(".png")) {
                blobs[i] = Files.readAllBytes(new File(dir, name).toPath());
            } else if (name.equals("text.bin")) {
                blobs[i] = packText(lines(dir, source));
            } else if (name.equals("mu.bin")) {
                blobs[i] = packSounds(lines(dir, source));
            } else if (name.equals("ma.bin")) {
                blobs[i] = packLevels(lines(dir, source));
            } else {
                blobs[i] = packRows(lines(dir, source));
            }
            // Every blob must stay under 10000 bytes. The check runs before the output file is
            // opened, so a failure leaves no partial archive behind.
            if (blobs[i].length >= 10000) {
                throw new IOException(name + " is " + blobs[i].length + " bytes, over resourceBuffer");
            }
        }
        File out = new File(args[1]);
        // Creates the output's parent directories before the stream opens the file.
        out.getParentFile().mkdirs();
        DataOutputStream archive = new DataOutputStream(new FileOutputStream(out));
        for (int i = 0; i < MEMBERS.length; i++) {
            // Each entry is an int length followed by writeUTF's two-byte length and modified
            // UTF-8 name.
            archive.writeInt(blobs[i].length);
            archive.writeUTF(MEMBERS[i]);
        }
        // A length of 0 ends the header. The blobs then follow directly, with no separators.
        archive.writeInt(0);
        for (int i = 0; i < MEMBERS.length; i++) {
            archive.write(blobs[i]);
        }
        // Closing flushes the DataOutputStream and releases the file.
        archive.close();
    }

    static String[] lines(File dir, String name) throws IOException {
        // Splits on LF or CRLF. String.split drops trailing empty strings, so a final newline adds
        // no empty line, but blank lines in the middle stay as empty entries.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8).split("\r?\n");
    }

    /** text.txt: line n is string n. */
    static byte[] packText(String[] lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // An int count comes first, then one writeUTF entry per line, so three lines give four
        // count bytes and three entries. writeUTF throws UTFDataFormatException for a line whose
        // encoding exceeds 65535 bytes.
        out.writeInt(lines.length);
        for (int i = 0; i < lines.length; i++) {
            out.writeUTF(lines[i]);
        }
        return bytes.toByteArray();
    }

    /** The numbers on a line, with '#' starting a comment. */
    static int[] numbers(String line) {
        // Everything from the first '#' on is dropped, so a blank or comment-only line yields an
        // empty array.
        int hash = line.indexOf('#');
        StringTokenizer st = new StringTokenizer(hash < 0 ? line : line.substring(0, hash));
        int[] values = new int[st.countTokens()];
        for (int i = 0; i < values.length; i++) {
            // StringTokenizer splits on whitespace. A token that is not an integer throws
            // NumberFormatException.
            values[i] = Integer.parseInt(st.nextToken());
        }
        return values;
    }

    /** mu.txt: one sound a line, written as a length byte and its bytes. */
    static byte[] packSounds(String[] lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < lines.length; i++) {
            int[] v = numbers(lines[i]);
            if (v.length > 0) {
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the count and
                // each value must be 0..255. For example, "60 4 62 4" packs as 4, 60, 4, 62, 4.
                out.write(v.length);
                for (int j = 0; j < v.length; j++) {
                    out.write(v[j]);
                }
            }
        }
        return out.toByteArray();
    }

    /** Frame tables: one row of {sourceX, sourceY, width, height} a line. */
    static byte[] packRows(String[] lines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < lines.length; i++) {
            int[] v = numbers(lines[i]);
            // Blank and comment lines are skipped, so only real rows are counted.
            if (v.length == 0) {
                continue;
            }
            // A row needs exactly four numbers. Width and height must be 1..127, and sourceX and
            // sourceY must be at most 255, so each value fits one byte.
            if (v.length != 4 || v[2] < 1 || v[2] > 127 || v[3] < 1 || v[3] > 127 || v[0] > 255 || v[1] > 255) {
                throw new IOException("bad frame row: " + lines[i]);
            }
            // Each row packs to four bytes in source order, so frame n starts at byte 4n.
            for (int j = 0; j < 4; j++) {
                out.write(v[j]);
            }
        }
        return out.toByteArray();
    }

    /**
     * ma.txt: per level a "start COL ROW" line, "actor KIND FRAMEBASE COL ROW BEHAVIOUR [more]"
     * and "static FRAME IMAGE COL ROW" lines, then "map" and the tile rows, one character a tile:
     * '.' empty, '=' ground (32 + 1), '#' wall (64 + 2), 'E' the exit (13).
     */
    static byte[] packLevels(String[] lines) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Lines before a "start" line, and lines between one level's map and the next start, are
        // skipped.
        int i = 0;
        while (i < lines.length) {
            if (!lines[i].startsWith("start")) {
                i++;
                continue;
            }
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            ByteArrayOutputStream actors = new ByteArrayOutputStream();
            ByteArrayOutputStream statics = new ByteArrayOutputStream();
            int actorCount = 0, staticCount = 0;
            // The loop begins on the start line itself and runs until a line beginning with "map".
            // Each start therefore needs a later map line, or the index runs past the array.
            for (; !lines[i].startsWith("map"); i++) {
                String line = lines[i].trim();
                // Removes the leading lowercase keyword from the trimmed line, so "actor 1 2 3 4
                // 5" yields {1, 2, 3, 4, 5}.
                int[] v = numbers(line.replaceAll("^[a-z]+", ""));
                // Start values go to head and actor values to actors. Any other line goes to
                // statics, but blank and comment lines write nothing and are not counted.
                ByteArrayOutputStream to = line.startsWith("start") ? head : line.startsWith("actor") ? actors : statics;
                actorCount += line.startsWith("actor") ? 1 : 0;
                staticCount += line.startsWith("static") ? 1 : 0;
                for (int j = 0; j < v.length; j++) {
                    to.write(v[j]);
                }
            }
            // A level's layout is: start values, actor count, actor bytes, static count, static
            // bytes, width, height, then the tiles row by row. For example, "start 0 5" plus one
            // five-number actor line and no statics gives 0, 5, 1, the five values, 0.
            head.write(actorCount);
            head.write(actors.toByteArray(), 0, actors.size());
            head.write(staticCount);
            head.write(statics.toByteArray(), 0, statics.size());
            // Pre-incrementing skips the "map" line, so first is the first tile row.
            int first = ++i;
            // The tile rows end at the end of the file, at an empty line, or at a line starting
            // with '#'.
            while (i < lines.length && lines[i].length() > 0 && !lines[i].startsWith("#")) {
                i++;
            }
            // The first row sets the width, and every later row must match it. The height is the
            // number of rows read.
            int width = lines[first].length();
            head.write(width);
            head.write(i - first);
            for (int y = first; y < i; y++) {
                if (lines[y].length() != width) {
                    throw new IOException("map row " + (y + 1) + " is not " + width + " wide");
                }
                for (int x = 0; x < width; x++) {
                    // Each character becomes one tile byte, so a '#' writes 66 and an 'E' writes
                    // 13.
                    head.write(TILES[".=#E".indexOf(lines[y].charAt(x))]);
                }
            }
            byte[] level = head.toByteArray();
            // A Java byte is negative exactly when the value written was 128..255, which is
            // rejected for every byte of the level.
            for (int j = 0; j < level.length; j++) {
                if (level[j] < 0) {
                    throw new IOException("byte over 127 in level ending at line " + i);
                }
            }
            // The level length is stored as quotient and remainder by 127, so 300 bytes is written
            // as 2 and 46 (2 × 127 + 46). With the 10000-byte blob limit, the quotient stays under
            // 79.
            all.write(level.length / 127);
            all.write(level.length % 127);
            all.write(level, 0, level.length);
        }
        return all.toByteArray();
    }
}
