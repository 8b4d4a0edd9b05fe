/*
 * Checks CoordinateTransform.transform on a point inside its rectangle, which must move a few
 * hundred metres west, and on points outside it, which must come back unchanged.
 */
package com.meizu.familyguard.ui.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoordinateTransformTest {

    @Test
    public void shiftsPointsInsideTheRectangleBackByTheMapOffset() {
        // Beijing: the map's offset is a few hundred metres; the transform takes it off again.
        double[] out = CoordinateTransform.transform(116.397, 39.909);
        // Turns the degree shifts into metres: a degree of latitude counts as 110574 m and a
        // degree of longitude as 111320 m times cos(latitude), so the hypotenuse is the distance
        // moved and a negative dLon means a move west.
        double dLon = (out[0] - 116.397) * 111_320 * Math.cos(Math.toRadians(39.909));
        double dLat = (out[1] - 39.909) * 110_574;
        double metres = Math.hypot(dLon, dLat);
        assertTrue("offset " + metres, metres > 100 && metres < 1000);
        assertEquals(-1, Math.signum(dLon), 0);
    }

    @Test
    public void leavesPointsOutsideTheRectangleAlone() {
        assertArrayEquals(new double[] {2.35, 48.85}, CoordinateTransform.transform(2.35, 48.85), 0);
        assertArrayEquals(new double[] {116.4, 60.0}, CoordinateTransform.transform(116.4, 60.0), 0);
    }
}
