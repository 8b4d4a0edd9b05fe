// Stand-in for AMap's search SDK (not served here), written from this app's calls only.
package com.amap.api.services.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in internal: the small local list of places that searches answer from, in place of the
 * search server. Coordinates are approximate.
 */
public final class LocalPlaces {
    private static final List<PoiItem> PLACES;

    static {
        List<PoiItem> places = new ArrayList<>();
        // title, street address, district, city, province, latitude, longitude
        add(places, "天安门广场", "东长安街", "东城区", "北京市", "北京市", 39.903740, 116.397827);
        add(places, "故宫博物院", "景山前街4号", "东城区", "北京市", "北京市", 39.916345, 116.397155);
        add(places, "王府井步行街", "王府井大街", "东城区", "北京市", "北京市", 39.914600, 116.410800);
        add(places, "北京站", "毛家湾胡同甲13号", "东城区", "北京市", "北京市", 39.902800, 116.427000);
        add(places, "北京协和医院", "帅府园1号", "东城区", "北京市", "北京市", 39.912700, 116.417000);
        add(places, "天坛公园", "天坛东里甲1号", "东城区", "北京市", "北京市", 39.882200, 116.406600);
        add(places, "北京西站", "莲花池东路118号", "丰台区", "北京市", "北京市", 39.894900, 116.321300);
        add(places, "颐和园", "新建宫门路19号", "海淀区", "北京市", "北京市", 39.999900, 116.275500);
        add(places, "北京大学", "颐和园路5号", "海淀区", "北京市", "北京市", 39.986900, 116.305900);
        add(places, "清华大学", "双清路30号", "海淀区", "北京市", "北京市", 40.000300, 116.326400);
        add(places, "奥林匹克森林公园", "科荟路33号", "朝阳区", "北京市", "北京市", 40.017200, 116.388300);
        add(places, "北京首都国际机场", "首都机场路", "顺义区", "北京市", "北京市", 40.079900, 116.603100);
        add(places, "外滩", "中山东一路", "黄浦区", "上海市", "上海市", 31.240000, 121.490000);
        add(places, "人民广场", "人民大道120号", "黄浦区", "上海市", "上海市", 31.231700, 121.475100);
        add(places, "东方明珠广播电视塔", "世纪大道1号", "浦东新区", "上海市", "上海市", 31.239700, 121.499800);
        add(places, "上海站", "秣陵路303号", "静安区", "上海市", "上海市", 31.249500, 121.455500);
        add(places, "上海虹桥站", "申贵路1500号", "闵行区", "上海市", "上海市", 31.194400, 121.320000);
        add(places, "广州塔", "阅江西路222号", "海珠区", "广州市", "广东省", 23.106600, 113.324500);
        add(places, "广州南站", "石兴大道", "番禺区", "广州市", "广东省", 22.988700, 113.269100);
        add(places, "深圳北站", "致远中路28号", "龙华区", "深圳市", "广东省", 22.609600, 114.029400);
        add(places, "世界之窗", "深南大道9037号", "南山区", "深圳市", "广东省", 22.536200, 113.973500);
        add(places, "西湖", "龙井路1号", "西湖区", "杭州市", "浙江省", 30.242900, 120.150600);
        add(places, "杭州东站", "天城路1号", "上城区", "杭州市", "浙江省", 30.290700, 120.212700);
        add(places, "成都东站", "邛崃山路333号", "成华区", "成都市", "四川省", 30.629700, 104.141400);
        PLACES = Collections.unmodifiableList(places);
    }

    private LocalPlaces() {
    }

    private static void add(List<PoiItem> places, String title, String address, String district, String city,
                            String province, double latitude, double longitude) {
        places.add(new PoiItem(title, address, new LatLonPoint(latitude, longitude), province, city, district));
    }

    /**
     * Places whose name or address hold every word of the keyword (case ignored): names equal to
     * the keyword first, then names starting with it, then names holding it, then the rest.
     */
    public static List<PoiItem> search(String keyword) {
        String wanted = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<PoiItem> found = new ArrayList<>();
        if (wanted.isEmpty()) {
            return found;
        }
        String[] words = wanted.split("\\s+");
        for (PoiItem place : PLACES) {
            String text = (place.getTitle() + " " + place.getProvinceName() + place.getCityName()
                    + place.getAdName() + place.getSnippet()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(place);
            }
        }
        Collections.sort(found, (a, b) -> Integer.compare(rank(a, wanted), rank(b, wanted)));
        return found;
    }

    private static int rank(PoiItem place, String wanted) {
        String title = place.getTitle().toLowerCase(Locale.ROOT);
        if (title.equals(wanted)) {
            return 0;
        } else if (title.startsWith(wanted)) {
            return 1;
        } else if (title.contains(wanted)) {
            return 2;
        }
        return 3;
    }

    /** The place nearest to the point, or null if none lies within maxMetres. */
    public static PoiItem nearest(LatLonPoint point, double maxMetres) {
        PoiItem best = null;
        double bestDistance = maxMetres;
        for (PoiItem place : PLACES) {
            double distance = distance(point, place.getLatLonPoint());
            if (distance <= bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Distance in metres on the WGS84 ellipsoid. */
    public static double distance(LatLonPoint from, LatLonPoint to) {
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(),
                results);
        return results[0];
    }
}
