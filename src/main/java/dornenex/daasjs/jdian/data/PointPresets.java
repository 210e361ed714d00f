package dornenex.daasjs.jdian.data;

import java.util.Arrays;
import java.util.List;

import dornenex.daasjs.jdian.model.Point;

/**
 * The top-left corner of each frame's photo window, in the 710x710 reference square. Index N is
 * the frame in myappcampip/campipN.
 */
public class PointPresets {
    public static List<Point> points = Arrays.asList(
            new Point(155, 155),
            new Point(105, 205),
            new Point(180, 180));
}
