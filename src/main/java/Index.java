import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * A named list of map objects of one type: 0 a group of indices, 1 points, 2 rectangles given as
 * x1,y1,x2,y2, 3 polylines.
 */
public class Index extends Location
{
    int type;
    Location[] objects;

    /**
     * Reads index blocks up to the end of the text. A block is a line "type|count|name" followed
     * by its count objects: index blocks in a group, else lines "name|x,y,...|info|image", where an
     * empty info or image stands for none.
     */
    static Vector load(InputStream in) throws IOException {
        // Names are read as UTF-8 whatever the phone's default encoding is.
        Reader reader = new InputStreamReader(in, "UTF-8");
        Vector indices = new Vector();
        String line;
        // readLine skips empty lines, so blank lines may sit between blocks; null comes only at
        // the end of the text.
        while ((line = readLine(reader)) != null) {
            indices.addElement(read(reader, line));
        }
        return indices;
    }

    /**
     * The header line has already been read. A group recurses, so each nested block is read in
     * full before the next one starts.
     */
    private static Index read(Reader reader, String line) throws IOException {
        String[] fields = split(line, '|');
        Index index = new Index();
        index.type = Integer.parseInt(fields[0]);
        // A header needs all three fields "type|count|name", or the indexing here throws.
        index.objects = new Location[Integer.parseInt(fields[1])];
        index.name = fields[2];
        for (int i = 0; i < index.objects.length; i++) {
            line = readLine(reader);
            if (index.type == 0) {
                index.objects[i] = read(reader, line);
            } else {
                fields = split(line, '|');
                Location location = new Location();
                location.name = fields[0];
                // Points are x,y pairs: "760,340,900,460" gives four ints, which is a rectangle.
                String[] coords = split(fields[1], ',');
                location.points = new int[coords.length];
                for (int j = 0; j < coords.length; j++) {
                    location.points[j] = Integer.parseInt(coords[j]);
                }
                // split keeps empty parts, so an object line must still have all four fields. For
                // example, "Gate|10,20||" has no info and no image.
                location.info = fields[2].length() == 0 ? null : fields[2];
                location.image = fields[3].length() == 0 ? null : fields[3];
                index.objects[i] = location;
            }
        }
        return index;
    }

    /**
     * Next line that is not empty, or null at the end of the text.
     */
    private static String readLine(Reader reader) throws IOException {
        StringBuffer buf = new StringBuffer();
        int c;
        // A newline ends the line only once something has been collected, and '\r' is never kept.
        // For example, "\r\n\r\nabc\r\n" gives "abc".
        while ((c = reader.read()) >= 0 && (c != '\n' || buf.length() == 0)) {
            if (c != '\r' && c != '\n') {
                buf.append((char)c);
            }
        }
        return buf.length() == 0 ? null : buf.toString();
    }

    /**
     * Empty parts are kept and at least one part is always returned: "a||b|" gives "a", "", "b",
     * "".
     */
    private static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int beg = 0;
        for (int end; (end = s.indexOf(separator, beg)) >= 0; beg = end + 1) {
            parts.addElement(s.substring(beg, end));
        }
        parts.addElement(s.substring(beg));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
