/*
 * Part of the replacement for the DataHub REST server (a stand-in: the real server can't be had). Answers flight
 * positions, airport time zones and street addresses from the small airports, airlines and places tables of
 * stubs/server/data: a plane's position is interpolated between its origin and destination by the time elapsed.
 */
package com.lordalio.datahub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static com.lordalio.datahub.server.DataStore.i;
import static com.lordalio.datahub.server.DataStore.in;
import static com.lordalio.datahub.server.DataStore.s;
import static com.lordalio.datahub.server.DataStore.time;

class Locations {
    private static final DateTimeFormatter FLIGHT_AWARE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final int WAYPOINTS = 10;

    /**
     * FlightAwareRequestData[] → FlightAwareResultData[]: one row for each leg in the air now (its departure passed,
     * its arrival to come), placed on the line between its airports by the share of the flight time gone.
     */
    static JsonArray flights(DataStore db, JsonArray requests, int cust) {
        JsonArray out = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : requests) {
            JsonObject q = e.getAsJsonObject();
            String[] idents = {s(q, "Ident"), s(q, "Ident_2"), s(q, "Ident_3")};
            String[] stops = {first(s(q, "DepartureAirportCode"), s(q, "DepartureAirportIcaoCode")), first(s(q, "AirportCode_2"), s(q, "AirportICAOCode_2")),
                    first(s(q, "AirportCode_3"), s(q, "AirportICAOCode_3"))};
            int legs = Math.min(3, in(q, "FlightCount") != null ? i(q, "FlightCount") : idents[2] != null ? 3 : idents[1] != null ? 2 : 1);
            JsonObject awb = db.byId("awbs", in(q, "AirWayBillID"));
            JsonArray stored = awb != null && i(awb, "CustomerID") == cust ? awb.getAsJsonArray("Legs") : null;
            for (int k = 0; k < legs; k++) {
                JsonObject leg = stored != null && k < stored.size() ? stored.get(k).getAsJsonObject() : null;
                JsonObject from = db.airport(stops[k]);
                JsonObject to = db.airport(k + 1 < legs ? stops[k + 1] : first(s(q, "DestinationAirportCode"), s(q, "DestinationAirportIcaoCode")));
                LocalDateTime dep = time(first(s(q, "Flight" + (k + 1) + "DepartureTime"), s(leg, "Dep")));
                LocalDateTime arr = time(first(s(q, "Flight" + (k + 1) + "ArrivalTime"), s(leg, "Arr")));
                if (idents[k] == null || from == null || to == null || dep == null || arr == null || now.isBefore(dep) || !now.isBefore(arr)) {
                    continue;
                }
                double done = (double) Duration.between(dep, now).getSeconds() / Math.max(1, Duration.between(dep, arr).getSeconds());
                JsonObject r = new JsonObject();
                r.addProperty("Ident", idents[k]);
                r.addProperty("Origin", s(from, "Code"));
                r.addProperty("OriginIcaoCode", s(from, "ICAO"));
                r.addProperty("Destination", s(to, "Code"));
                r.addProperty("DestinationIcaoCode", s(to, "ICAO"));
                r.addProperty("DepeartueTime", utc(dep));
                r.addProperty("EstimatedArrivalTime", utc(arr));
                r.addProperty("PassedTimePercent", String.format(Locale.ROOT, "%.1f", done * 100));
                r.addProperty("AircraftType", aircraft(db, idents[k]));
                r.addProperty("DepartueDelay", String.valueOf(i(leg, "DepDelay")));
                r.addProperty("ArrivalDelay", String.valueOf(i(leg, "ArrDelay")));
                r.addProperty("UntillArrival", String.valueOf(Duration.between(now, arr).toMinutes()));
                r.addProperty("Lattitude", String.valueOf(between(from, to, "Latitude", done)));
                r.addProperty("Longitude", String.valueOf(between(from, to, "Longitude", done)));
                JsonArray waypoints = new JsonArray();
                for (int w = 0; w <= WAYPOINTS; w++) {
                    JsonObject p = new JsonObject();
                    p.addProperty("lat", between(from, to, "Latitude", (double) w / WAYPOINTS));
                    p.addProperty("lng", between(from, to, "Longitude", (double) w / WAYPOINTS));
                    waypoints.add(p);
                }
                r.addProperty("Waypoint", waypoints.toString());
                out.add(r);
            }
        }
        return out;
    }

    /** FlightInfoWithAirportData[] with origin and destination filled from the airports table, same order. */
    static JsonArray timezones(DataStore db, JsonArray flights) {
        JsonArray out = new JsonArray();
        for (JsonElement e : flights) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            for (String side : new String[]{"origin", "destination"}) {
                JsonObject given = DataStore.obj(f, side), ap = db.airport(first(s(given, "code"), s(given, "icaoCode")));
                if (ap != null) {
                    String offset = ZoneId.of(s(ap, "Timezone")).getRules().getOffset(Instant.now()).getId();
                    JsonObject info = new JsonObject();
                    info.addProperty("location", s(ap, "City"));
                    info.addProperty("code", s(ap, "Code"));
                    info.addProperty("icaoCode", s(ap, "ICAO"));
                    info.addProperty("name", s(ap, "Name"));
                    info.addProperty("timezone", s(ap, "Timezone"));
                    info.add("longitude", ap.get("Longitude"));
                    info.add("latitude", ap.get("Latitude"));
                    info.addProperty("timezoneOffset", offset.equals("Z") ? "+00:00" : offset);
                    f.add(side, info);
                }
            }
            out.add(f);
        }
        return out;
    }

    /** [{latitude, longitude}] → AddressChartResultData[]: the address of the nearest place, same order and coordinates. */
    static JsonArray addresses(DataStore db, JsonArray coordinates) {
        JsonArray out = new JsonArray();
        for (JsonElement e : coordinates) {
            JsonObject c = e.getAsJsonObject(), r = new JsonObject();
            // as a geocoder does, a point off the globe fails the whole request
            if (Math.abs(DataStore.d(c, "latitude")) > 90 || Math.abs(DataStore.d(c, "longitude")) > 180) {
                throw new IllegalArgumentException("Invalid coordinates");
            }
            r.add("Latitude", c.get("latitude"));
            r.add("Longitude", c.get("longitude"));
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject p : db.rows("places")) {
                if (in(c, "latitude") == null || in(c, "longitude") == null) {
                    break;
                }
                double dLat = DataStore.d(p, "Latitude") - DataStore.d(c, "latitude"), dLng = DataStore.d(p, "Longitude") - DataStore.d(c, "longitude");
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = p;
                }
            }
            if (nearest != null) {
                nearest.entrySet().forEach(x -> {
                    if (!x.getKey().equals("Latitude") && !x.getKey().equals("Longitude")) {
                        r.add(x.getKey(), x.getValue());
                    }
                });
            }
            out.add(r);
        }
        return out;
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    private static String utc(LocalDateTime local) {
        return FLIGHT_AWARE.format(local.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
    }

    private static double between(JsonObject from, JsonObject to, String key, double share) {
        double a = DataStore.d(from, key);
        return Math.round((a + (DataStore.d(to, key) - a) * share) * 10000) / 10000.0;
    }

    private static String aircraft(DataStore db, String ident) {
        String code = ident.replaceAll("[0-9].*", "");
        for (JsonObject a : db.rows("airlines")) {
            if (code.equalsIgnoreCase(s(a, "Code")) || code.equalsIgnoreCase(s(a, "ICAO"))) {
                return s(a, "Aircraft");
            }
        }
        return "";
    }
}
