/*
 * Applies a coordinate offset to a longitude and latitude given in degrees, and returns points
 * outside a fixed longitude/latitude box unchanged. transformLon and transformLat evaluate
 * polynomial-plus-sine series around the point shifted by (105, 35). transform turns those series
 * values into degree offsets, using A and EE as an ellipsoid's semi-major axis and squared
 * eccentricity at the point's latitude. The result is the input minus that offset.
 */
package com.meizu.familyguard.ui.location;

public class CoordinateTransform {
    static double PI = 3.14159265358979324;
    static double A = 6378245.0;
    static double EE = 0.00669342162296594323;

    public static double[] transform(double wgsLon, double wgsLat) {
        // Points outside the box skip every calculation and come back as a new array holding the
        // same two values.
        if (isOutOfChina(wgsLon, wgsLat)) {
            return new double[]{wgsLon, wgsLat};
        }
        double dLon = transformLon(wgsLon - 105.0, wgsLat - 35.0);
        double dLat = transformLat(wgsLon - 105.0, wgsLat - 35.0);
        // radLat feeds both radius formulas below, so the offsets depend on the input latitude as
        // well as on the series.
        double radLat = wgsLat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // dLon is divided by the length of one degree along the parallel: the prime vertical
        // radius A/sqrt(1-EE sin²) times cos(lat), times PI/180. dLat is divided by the meridian
        // radius A(1-EE)/(1-EE sin²)^1.5, times PI/180.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        dLat = (dLat * 180.0) / (A * (1 - EE) / (magic * sqrtMagic) * PI);
        double mgLon = wgsLon + dLon;
        double mgLat = wgsLat + dLat;
        // 2 * wgsLon - mgLon equals wgsLon - dLon, so the offset is subtracted. For example,
        // wgsLon 116.0 with a dLon of 0.006 returns 115.994.
        return new double[]{2 * wgsLon - mgLon, 2 * wgsLat - mgLat};
    }

    public static double transformLat(double lon, double lat) {
        double ret = -100.0 + 2.0 * lon + 3.0 * lat + 0.2 * lat * lat + 0.1 * lon * lat + 0.2 * Math.sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * PI) + 20.0 * Math.sin(2.0 * lon * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * PI) + 320 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double lon, double lat) {
        double ret = 300.0 + lon + 2.0 * lat + 0.1 * lon * lon + 0.1 * lon * lat + 0.1 * Math.sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * PI) + 20.0 * Math.sin(2.0 * lon * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lon * PI) + 40.0 * Math.sin(lon / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lon / 12.0 * PI) + 300.0 * Math.sin(lon / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    public static boolean isOutOfChina(double lon, double lat) {
        // Either coordinate outside its range marks the point as out, and both endpoints count as
        // inside.
        boolean isOut = (lon < 72.004 || lon > 137.8347) || ((lat < 0.8293 || lat > 55.8271));
        return isOut;
    }
}
