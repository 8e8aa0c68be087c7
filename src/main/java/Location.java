/**
 * A named object of the map: its points are x,y pairs in map pixels at the most detailed level.
 */
public class Location
{
    String name;
    int[] points;
    /**
     * Text about the object, or null.
     */
    String info;
    /**
     * Path of a picture on the map server, relative to its url, or null.
     */
    String image;

    /**
     * A single point has width and height 0.
     */
    int getWidth() {
        return max(0) - min(0);
    }

    int getHeight() {
        return max(1) - min(1);
    }

    int getCenterX() {
        // For the rectangle 760,340,900,460 the centre is 830,400.
        return (min(0) + max(0))/2;
    }

    int getCenterY() {
        return (min(1) + max(1))/2;
    }

    /**
     * from 0 scans the x values and from 1 the y values. Empty points throw.
     */
    private int min(int from) {
        int m = points[from];
        for (int i = from; i < points.length; i += 2) {
            m = Math.min(m, points[i]);
        }
        return m;
    }

    private int max(int from) {
        int m = points[from];
        for (int i = from; i < points.length; i += 2) {
            m = Math.max(m, points[i]);
        }
        return m;
    }
}
