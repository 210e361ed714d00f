package dornenex.daasjs.jdian.model;

/**
 * A position in the frames' 710x710 reference square.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
