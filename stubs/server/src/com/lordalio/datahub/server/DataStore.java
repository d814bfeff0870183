/*
 * Part of the replacement for the DataHub REST server (a stand-in: the real server can't be had). Holds the data read
 * from the JSON files of stubs/server/data and does the list, count, update and mark-as-read work on it; rows are
 * joined into the app's reply shapes when they are read. A string "now", "now-2h" or "now+1d-30m" in a file is a time
 * relative to the moment the files are read, so that flights stay in the air.
 */
package com.lordalio.datahub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DataStore {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    // AwbResultData.Flight*Time as DashboardMapVM parses them, DateTimeAcquiredRounded as DashboardLineChartVM does
    private static final DateTimeFormatter WMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TRACKER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final DateTimeFormatter INPUT = DateTimeFormatter.ofPattern("[yyyy-MM-dd['T'][ ]HH:mm[:ss]['Z']][yyyy/MM/dd HH:mm][MM/dd/yyyy HH:mm]");
    private static final Pattern RELATIVE = Pattern.compile("now((?:[+-]\\d+[dhm])*)"), TERM = Pattern.compile("([+-]\\d+)([dhm])");
    private static final String[] RATINGS = {"OperationsRating", "CustomerServiceRating", "ReliabilityRating", "ShipmentValueRating"};

    private final File _dir;
    private final Map<String, List<JsonObject>> _tables = new HashMap<>();
    JsonObject _settings = new JsonObject();
    final Map<Integer, byte[]> _avatars = new HashMap<>();
    final Map<Integer, String> _fcmKeys = new HashMap<>();
    private int _nextId;

    DataStore(File dir) throws IOException {
        _dir = dir;
        load();
    }

    File file(String name) {
        return new File(new File(_dir, "files"), name);
    }

    /** Reads every *.json file of the data folder again; what was changed since is dropped. */
    void load() throws IOException {
        File[] files = _dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new FileNotFoundException(_dir.getAbsolutePath());
        }
        _tables.clear();
        _avatars.clear();
        _fcmKeys.clear();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (File f : files) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(f.toPath(), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                JsonElement v = resolve(e.getValue(), now);
                if (v.isJsonObject()) {
                    _settings = v.getAsJsonObject();
                } else if (v.isJsonArray()) {
                    List<JsonObject> rows = new ArrayList<>();
                    v.getAsJsonArray().forEach(x -> rows.add(x.getAsJsonObject()));
                    _tables.put(e.getKey(), rows);
                }
            }
        }
        _nextId = 1;
        _tables.values().forEach(t -> t.forEach(r -> _nextId = Math.max(_nextId, i(r, "ID") + 1)));
    }

    private static JsonElement resolve(JsonElement e, LocalDateTime now) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(x -> x.setValue(resolve(x.getValue(), now)));
        } else if (e.isJsonArray()) {
            for (int k = 0; k < e.getAsJsonArray().size(); k++) {
                e.getAsJsonArray().set(k, resolve(e.getAsJsonArray().get(k), now));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && RELATIVE.matcher(e.getAsString()).matches()) {
            LocalDateTime t = now;
            for (Matcher m = TERM.matcher(e.getAsString()); m.find(); ) {
                long n = Long.parseLong(m.group(1));
                t = m.group(2).equals("d") ? t.plusDays(n) : m.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
            }
            return new JsonPrimitive(ISO.format(t));
        }
        return e;
    }

    // region values

    List<JsonObject> rows(String table) {
        return _tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JsonObject byId(String table, Integer id) {
        return rows(table).stream().filter(r -> id != null && id == i(r, "ID")).findFirst().orElse(null);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer in(JsonObject o, String k) {
        try {
            return s(o, k) == null || s(o, k).isEmpty() ? null : (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static int i(JsonObject o, String k) {
        return in(o, k) == null ? 0 : in(o, k);
    }

    static double d(JsonObject o, String k) {
        return in(o, k) == null ? 0 : Double.parseDouble(s(o, k));
    }

    static boolean b(JsonObject o, String k) {
        return "true".equalsIgnoreCase(s(o, k)) || "1".equals(s(o, k));
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static void copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) {
            to.add(k, from.get(k));
        }
    }

    static LocalDateTime time(String v) {
        try {
            return v == null ? null : LocalDateTime.parse(v, INPUT);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** A local time of this machine in UTC, yyyy-MM-ddTHH:mm:ss. */
    static String utc(String local) {
        LocalDateTime t = time(local);
        return t == null ? null : ISO.format(t.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
    }

    /** Whether the condition's value of k is empty or found in the row's, case ignored. */
    private static boolean like(JsonObject row, JsonObject c, String k) {
        return s(c, k) == null || s(c, k).isEmpty() || anyLike(row, s(c, k), k);
    }

    private static boolean anyLike(JsonObject row, String v, String... keys) {
        for (String k : keys) {
            if (s(row, k) != null && s(row, k).toLowerCase().contains(v.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Rows created before the Condition's CreateDate (the user's DataHubStartDate) are left out. */
    private static boolean after(JsonObject row, JsonObject c) {
        LocalDateTime from = time(s(c, "CreateDate")), at = time(s(row, "CreateDate"));
        return from == null || at == null || !at.isBefore(from);
    }

    private static void newestFirst(List<JsonObject> rows, String dateKey) {
        rows.sort(Comparator.comparing((JsonObject o) -> String.valueOf(s(o, dateKey))).thenComparing(o -> i(o, "ID")).reversed());
    }

    // endregion

    // region lists

    /** The rows of a data/list request for the signed-in user, before paging; data/count counts them. */
    List<JsonObject> list(JsonObject req, JsonObject user) {
        String action = String.valueOf(s(req, "ServiceAction"));
        JsonObject c = obj(req, "Condition");
        Integer id = in(req, "ID"), parent = in(req, "ParentID");
        String children = String.valueOf(req.get("ChildMembers"));
        int cust = i(user, "CustomerID");
        List<JsonObject> out = new ArrayList<>();
        switch (action) {
            case "UserData":
                JsonObject u = byId("users", id == null ? i(user, "ID") : id);
                if (u != null && i(u, "CustomerID") == cust) {
                    out.add(userRow(u));
                }
                return out;
            case "Customer":
                if (id == null || id == cust) {
                    JsonObject r = new JsonObject();
                    r.addProperty("ID", cust);
                    r.addProperty("CustomerID", cust);
                    copy(r, byId("customers", cust), "MonitorTemplateID");
                    out.add(r);
                }
                return out;
            case "AWB":
            case "FLIGHT":
                for (JsonObject a : rows("awbs")) {
                    JsonObject r = i(a, "CustomerID") == cust && (id == null || id == i(a, "ID")) ? awb(a, children.contains("OrderCharges"), b(c, "IncludeTempAvg")) : null;
                    if (r != null && (action.equals("AWB") ? awbMatches(r, c) : after(r, c) && inAir(r))) {
                        out.add(r);
                    }
                }
                newestFirst(out, "CreateDate");
                return out;
            case "awb_products":
                Integer bolProduct = in(c, "BillOfLadingProductID");
                for (JsonObject p : rows("awbProducts")) {
                    if (ownsAwb(cust, in(p, "AirWayBillID")) && (parent == null || parent == i(p, "AirWayBillID")) && (bolProduct == null || bolProduct == i(p, "BillOfLadingProductID"))) {
                        out.add(awbProduct(p));
                    }
                }
                return out;
            case "DOC":
                for (JsonObject a : rows("attachments")) {
                    // a consignee is not billed: no invoices for one
                    if (ownsParent(cust, a) && (s(c, "KeyCode") == null || s(c, "KeyCode").equalsIgnoreCase(s(a, "KeyCode"))) && (parent == null || parent == i(a, "ParentID"))
                            && (id == null || id == i(a, "ID")) && !(b(c, "ForConsignee") && "Invoice".equals(s(a, "AttachmentType")))) {
                        out.add(a.deepCopy());
                    }
                }
                return out;
            case "Discrepancy":
                Integer awbId = in(c, "AirWayBillID");
                for (JsonObject n : rows("incidents")) {
                    if (ownsAwb(cust, in(n, "AirWayBillID")) && (awbId == null || awbId == i(n, "AirWayBillID"))) {
                        out.add(incident(n, cust));
                    }
                }
                newestFirst(out, "CreateDate");
                return out;
            case "Notification":
                return notifications(c, cust, id);
            case "BOL":
                for (JsonObject bol : rows("bols")) {
                    JsonObject r = i(bol, "CustomerID") == cust && (id == null || id == i(bol, "ID")) ? bol(bol) : null;
                    if (r != null && bolMatches(r, c)) {
                        out.add(r);
                    }
                }
                newestFirst(out, "CreateDate");
                return out;
            case "bol_products":
            case "BOL_PRODUCTS":
                Integer bolId = parent != null ? parent : in(c, "ParentID");
                for (JsonObject p : rows("bolProducts")) {
                    if (ownsBol(cust, in(p, "BillOfLadingID")) && (bolId == null || bolId == i(p, "BillOfLadingID"))) {
                        out.add(bolProduct(p));
                    }
                }
                return out;
            case "bol_receipts":
                for (JsonObject r : rows("receipts")) {
                    if (ownsBol(cust, in(r, "BillOfLadingID")) && (id != null ? id == i(r, "ID") : parent == null || parent == i(r, "BillOfLadingID"))) {
                        out.add(receipt(r, children.contains("ReceiptProducts")));
                    }
                }
                return out;
            case "inventory":
            case "INVENTORY":
                Integer ofBol = in(c, "BillOfLadingID"), ofProduct = in(c, "BillOfLadingProductID");
                for (JsonObject v : rows("inventory")) {
                    JsonObject r = inventory(v);
                    if (ownsBol(cust, in(r, "BillOfLadingID")) && (ofBol == null || ofBol == i(r, "BillOfLadingID")) && (ofProduct == null || ofProduct == i(r, "BillOfLadingProductID"))) {
                        out.add(r);
                    }
                }
                return out;
            case "AWBReview":
                Integer rated = in(c, "AirWayBillID");
                for (JsonObject r : rows("reviews")) {
                    if (ownsAwb(cust, in(r, "AirWayBillID")) && (rated == null || rated == i(r, "AirWayBillID"))) {
                        out.add(rating(r));
                    }
                }
                return out;
            case "LOCUSTRAXX":
                for (JsonObject a : rows("awbs")) {
                    if (i(a, "CustomerID") == cust && (s(c, "AirWayBillNo") == null || s(c, "AirWayBillNo").equals(s(a, "AirWayBillNo")))) {
                        rows("trackers").stream().filter(t -> i(t, "AirWayBillID") == i(a, "ID")).forEach(t -> out.addAll(readings(t, awb(a, false, false))));
                    }
                }
                // the logger service answers no result, not an empty one, when it holds no readings
                return out.isEmpty() ? null : out;
            default:
                throw new IllegalArgumentException("Unknown ServiceAction " + action);
        }
    }

    /** Rows Offset (else PageIndex * PageSize) to Offset + PageSize of a list. */
    static JsonArray page(List<JsonObject> rows, JsonObject req) {
        int size = i(req, "PageSize"), from = Math.max(0, req.has("Offset") ? i(req, "Offset") : i(req, "PageIndex") * size);
        JsonArray out = new JsonArray();
        rows.subList(Math.min(from, rows.size()), size > 0 ? Math.min(rows.size(), from + size) : rows.size()).forEach(out::add);
        return out;
    }

    private boolean ownsAwb(int cust, Integer awbId) {
        return byId("awbs", awbId) != null && i(byId("awbs", awbId), "CustomerID") == cust;
    }

    private boolean ownsBol(int cust, Integer bolId) {
        return byId("bols", bolId) != null && i(byId("bols", bolId), "CustomerID") == cust;
    }

    /** Whether the AWB (KeyCode AirwayBill) or BOL (BillOFLading) of an attachment is the customer's. */
    boolean ownsParent(int cust, JsonObject attachment) {
        return "BillOFLading".equalsIgnoreCase(s(attachment, "KeyCode")) ? ownsBol(cust, in(attachment, "ParentID")) : ownsAwb(cust, in(attachment, "ParentID"));
    }

    static JsonObject userRow(JsonObject u) {
        JsonObject r = u.deepCopy();
        r.remove("Password");
        return r;
    }

    JsonObject airport(String code) {
        return rows("airports").stream().filter(a -> code != null && (code.equalsIgnoreCase(s(a, "Code")) || code.equalsIgnoreCase(s(a, "ICAO")))).findFirst().orElse(null);
    }

    // endregion

    // region air waybills

    /** An air waybill as AwbResultData: its legs spelled out with airlines and airports, its chat, incidents, loggers and rating. */
    private JsonObject awb(JsonObject a, boolean charges, boolean temperatureAvg) {
        JsonObject r = a.deepCopy();
        r.remove("Legs");
        if (!charges) {
            r.remove("OrderCharges");
        }
        int id = i(a, "ID");
        r.addProperty("AirWayBillID", id);
        JsonArray legs = a.getAsJsonArray("Legs");
        r.addProperty("FlightCount", legs.size());
        r.addProperty("ConnectingFlightCount", legs.size());
        for (int k = 0; k < legs.size(); k++) {
            JsonObject leg = legs.get(k).getAsJsonObject(), airline = byId("airlines", in(leg, "Airline")), from = airport(s(leg, "From"));
            String sfx = k == 0 ? "" : "_" + (k + 1), f = "Flight" + (k + 1);
            LocalDateTime dep = time(s(leg, "Dep")), arr = time(s(leg, "Arr"));
            r.addProperty("AirlineID" + sfx, i(airline, "ID"));
            r.addProperty("AirlineName" + sfx, s(airline, "Name"));
            r.addProperty("AirlineCode" + sfx, s(airline, "Code"));
            r.addProperty("FlightNo" + sfx, s(leg, "FlightNo"));
            r.addProperty("FlightCode" + sfx, s(airline, "Code") + s(leg, "FlightNo"));
            r.addProperty(f + "DepartureTime", WMS.format(dep));
            r.addProperty(f + "DepartureScheduled", WMS.format(dep.minusMinutes(i(leg, "DepDelay"))));
            r.addProperty(f + "ArrivalTime", WMS.format(arr));
            r.addProperty(f + "ArrivalScheduled", WMS.format(arr.minusMinutes(i(leg, "ArrDelay"))));
            r.addProperty(k == 0 ? "AirportID" : "AirportID" + sfx, i(from, "ID"));
            if (k == 0) {
                addAirport(r, "DepartureAirport", from);
            } else {
                r.addProperty("AirportCode" + sfx, s(from, "Code"));
                r.addProperty("AirportICAOCode" + sfx, s(from, "ICAO"));
                r.addProperty("Timezone" + sfx, s(from, "Timezone"));
            }
            if (k == legs.size() - 1) {
                JsonObject to = airport(s(leg, "To"));
                addAirport(r, "DestinationAirport", to);
                r.addProperty("DestinationAirportID", i(to, "ID"));
                r.addProperty("Timezone_Dest", s(to, "Timezone"));
                r.addProperty("ArrivalDateTime", ISO.format(arr));
            }
        }
        r.addProperty("MainNotificationID", threadOf("AWB", id, i(a, "CustomerID")));
        boolean incidents = false, current = false;
        for (JsonObject inc : rows("incidents")) {
            incidents |= i(inc, "AirWayBillID") == id;
            current |= i(inc, "AirWayBillID") == id && !b(inc, "StatusConfirmed");
        }
        r.addProperty("DiscrepancyExists", incidents ? 1 : 0);
        r.addProperty("CurrentDiscrepancyExists", current ? 1 : 0);
        double sum = 0;
        int count = 0;
        boolean trip = false;
        for (JsonObject t : rows("trackers")) {
            trip |= i(t, "AirWayBillID") == id;
            for (JsonElement e : i(t, "AirWayBillID") == id ? t.getAsJsonArray("Readings") : new JsonArray()) {
                // a reading without a temperature counts in no average
                if (!e.getAsJsonArray().get(0).isJsonNull() && !e.getAsJsonArray().get(1).isJsonNull()) {
                    sum += (e.getAsJsonArray().get(0).getAsDouble() + e.getAsJsonArray().get(1).getAsDouble()) / 2;
                    count++;
                }
            }
        }
        r.addProperty("TripExists", trip ? 1 : 0);
        if (temperatureAvg && count > 0) {
            r.addProperty("TemperatureAvg", Math.round(sum / count));
        }
        rows("reviews").stream().filter(rv -> i(rv, "AirWayBillID") == id).forEach(rv -> r.addProperty("AverageRating", average(rv)));
        return r;
    }

    private static void addAirport(JsonObject r, String prefix, JsonObject ap) {
        r.addProperty(prefix + "Code", s(ap, "Code"));
        r.addProperty(prefix + "ICAOCode", s(ap, "ICAO"));
        r.addProperty(prefix + "Name", s(ap, "Name"));
        r.addProperty(prefix + "City", s(ap, "City"));
    }

    /** In the air: the first leg has left and the last has not landed. */
    private static boolean inAir(JsonObject awb) {
        LocalDateTime dep = time(s(awb, "Flight1DepartureTime")), arr = time(s(awb, "ArrivalDateTime")), now = LocalDateTime.now();
        return dep != null && arr != null && !dep.isAfter(now) && arr.isAfter(now);
    }

    private static boolean awbMatches(JsonObject r, JsonObject c) {
        String flight = s(c, "FlightNo"), status = s(c, "MonitorStatus");
        Integer airline = in(c, "AirlineID"), airport = in(c, "AirportID");
        LocalDateTime cutoff = time(s(r, "CutoffDate")), from = time(s(c, "CutoffDateFrom")), to = time(s(c, "CutoffDateTo"));
        return after(r, c) && like(r, c, "ConsigneeName") && like(r, c, "AWBCode") && like(r, c, "AirWayBillNo") && like(r, c, "ShipperPONo")
                && (flight == null || anyLike(r, flight, "FlightNo", "FlightNo_2", "FlightNo_3", "FlightCode", "FlightCode_2", "FlightCode_3"))
                && (airline == null || List.of(i(r, "AirlineID"), i(r, "AirlineID_2"), i(r, "AirlineID_3")).contains(airline))
                && (airport == null || List.of(i(r, "AirportID"), i(r, "AirportID_2"), i(r, "AirportID_3"), i(r, "DestinationAirportID")).contains(airport))
                && (from == null || cutoff != null && !cutoff.toLocalDate().isBefore(from.toLocalDate()))
                && (to == null || cutoff != null && !cutoff.toLocalDate().isAfter(to.toLocalDate()))
                && (status == null || status.isEmpty() || status.equalsIgnoreCase(s(r, "MonitorStatus")));
    }

    private JsonObject awbProduct(JsonObject p) {
        JsonObject r = p.deepCopy(), a = awb(byId("awbs", in(p, "AirWayBillID")), false, false);
        copy(r, bolProduct(byId("bolProducts", in(p, "BillOfLadingProductID"))), "ProductName", "Variety", "Label", "Size", "ProducerName", "BillOfLadingNo");
        copy(r, a, "AWBCode", "AirWayBillNo", "ConsigneeName", "AirlineName", "DepartureAirportName", "DestinationAirportName");
        r.add("FlightNo", a.get("FlightCode"));
        return r;
    }

    private JsonObject incident(JsonObject n, int cust) {
        JsonObject r = n.deepCopy(), a = byId("awbs", in(n, "AirWayBillID"));
        Integer template = in(byId("customers", cust), "MonitorTemplateID");
        copy(r, a, "AirWayBillNo", "AWBCode");
        r.add("Consignee", a.get("ConsigneeName"));
        r.add("MonitorStatusResolved", r.remove("MonitorStatus"));
        for (JsonObject st : rows("statuses")) {
            if (st.get("StatusName").equals(r.get("MonitorStatusResolved")) && (i(st, "MonitorTemplateID") == 0 || in(st, "MonitorTemplateID").equals(template))) {
                r.add("MonitorStatusColorResolved", st.get("Color"));
            }
        }
        return r;
    }

    /** One LocustraxxResultData per reading of a temperature logger; a reading out of the logger's limits is a discrepancy. */
    private List<JsonObject> readings(JsonObject t, JsonObject awb) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = t.getAsJsonArray("Readings");
        for (int k = 0; k < all.size(); k++) {
            JsonArray x = all.get(k).getAsJsonArray();
            boolean high = !x.get(1).isJsonNull() && x.get(1).getAsDouble() > d(t, "MinHighCritical"), low = !x.get(0).isJsonNull() && x.get(0).getAsDouble() < d(t, "MaxLowCritical");
            JsonObject r = new JsonObject();
            copy(r, t, "AWBTrackerMonitorID", "AirWayBillID", "TrackerCode");
            copy(r, awb, "AirWayBillNo", "AWBCode", "ShipperPONo");
            r.add("FlightNo", awb.get("FlightCode"));
            r.add("MonitorStatusResolved", awb.get("MonitorStatus"));
            r.add("MinDeviceTemp", x.get(0));
            r.add("MaxDeviceTemp", x.get(1));
            r.add("Latitude", x.get(2));
            r.add("Longitude", x.get(3));
            // a logger without a start time sends its readings undated
            if (t.has("Start")) {
                r.addProperty("DateTimeAcquiredRounded", TRACKER.format(time(s(t, "Start")).plusMinutes((long) k * i(t, "Step"))));
            }
            if (high || low) {
                r.addProperty("DiscrepancyType", high ? "High Temperature" : "Low Temperature");
                r.addProperty("Discrepancy", high ? "Above " + s(t, "MinHighCritical") + " C" : "Below " + s(t, "MaxLowCritical") + " C");
                r.add("Descriptions", r.get("Discrepancy"));
            }
            out.add(r);
        }
        return out;
    }

    private static Float average(JsonObject review) {
        float sum = 0;
        int n = 0;
        for (String k : RATINGS) {
            sum += i(review, k);
            n += in(review, k) == null ? 0 : 1;
        }
        return n == 0 ? null : sum / n;
    }

    /** A rating as AwbRateData, with its air waybill's numbers. */
    private JsonObject rating(JsonObject rv) {
        JsonObject r = rv.deepCopy(), a = byId("awbs", in(rv, "AirWayBillID")), cu = byId("customers", i(a, "CustomerID"));
        copy(r, a, "AirWayBillNo", "AWBCode", "ConsigneeName");
        copy(r, cu, "MonitorTemplateID");
        r.add("CustomerName", cu.get("Name"));
        r.addProperty("AverageRating", average(rv));
        return r;
    }

    // endregion

    // region bills of lading

    private JsonObject bol(JsonObject b) {
        JsonObject r = b.deepCopy();
        r.addProperty("ProducerName", s(byId("producers", in(b, "ProducerID")), "Name"));
        r.addProperty("MainNotificationID", threadOf("BOL", i(b, "ID"), i(b, "CustomerID")));
        Integer available = null;
        for (JsonObject p : rows("bolProducts")) {
            JsonObject x = i(p, "BillOfLadingID") == i(b, "ID") ? bolProduct(p) : null;
            if (x != null && x.has("InvProdQty")) {
                available = (available == null ? 0 : available) + i(x, "AWBAvailableQuantity");
            }
        }
        r.addProperty("InvProdQty", available == null ? null : String.valueOf(available));
        return r;
    }

    private boolean bolMatches(JsonObject r, JsonObject c) {
        Integer producer = in(c, "ProducerID"), product = in(c, "ProductID");
        String awbNo = s(c, "AirWayBillNo");
        boolean hasProduct = product == null, onAwb = awbNo == null || awbNo.isEmpty();
        for (JsonObject p : rows("bolProducts")) {
            if (i(p, "BillOfLadingID") == i(r, "ID")) {
                hasProduct |= product != null && product == i(p, "ProductID");
                for (JsonObject ap : rows("awbProducts")) {
                    onAwb = onAwb || i(ap, "BillOfLadingProductID") == i(p, "ID") && anyLike(byId("awbs", in(ap, "AirWayBillID")), awbNo, "AirWayBillNo");
                }
            }
        }
        return after(r, c) && like(r, c, "BillOfLadingNo") && (producer == null || producer == i(r, "ProducerID")) && hasProduct && onAwb
                && (!b(c, "AvailableQtyOnly") || i(r, "InvProdQty") > 0);
    }

    /** A BOL product with what went out on air waybills; InvProdQty, what is left in stock, once it is in the inventory. */
    private JsonObject bolProduct(JsonObject p) {
        JsonObject r = p.deepCopy(), bol = byId("bols", in(p, "BillOfLadingID"));
        int id = i(p, "ID"), shipped = 0;
        for (JsonObject ap : rows("awbProducts")) {
            shipped += i(ap, "BillOfLadingProductID") == id ? i(ap, "Quantity") : 0;
        }
        int available = i(p, "RcvdQuantity") - i(p, "ScrappedQuantity") - shipped;
        r.addProperty("ProductName", s(byId("products", in(p, "ProductID")), "Name"));
        r.addProperty("BillOfLadingNo", s(bol, "BillOfLadingNo"));
        r.addProperty("ProducerName", s(byId("producers", in(bol, "ProducerID")), "Name"));
        r.addProperty("AWBQuantity", shipped);
        r.addProperty("AWBAvailableQuantity", available);
        r.addProperty("OpenQuantity", i(p, "ExpQuantity") - i(p, "RcvdQuantity"));
        if (rows("inventory").stream().anyMatch(v -> i(v, "BillOfLadingProductID") == id)) {
            r.addProperty("InvProdQty", String.valueOf(available));
        }
        return r;
    }

    private JsonObject receipt(JsonObject rc, boolean withProducts) {
        JsonObject r = rc.deepCopy();
        JsonArray products = new JsonArray();
        for (JsonElement e : withProducts ? r.getAsJsonArray("ReceiptProducts") : new JsonArray()) {
            JsonObject p = bolProduct(byId("bolProducts", in(e.getAsJsonObject(), "ID")));
            p.add("Quantity", e.getAsJsonObject().get("Quantity"));
            p.add("RcvdQuantity", e.getAsJsonObject().get("Quantity"));
            products.add(p);
        }
        r.add("ReceiptProducts", withProducts ? products : null);
        return r;
    }

    /** An inventory row as BolInventoryResultData (and BolProductsDetailResultData): its own quantities, the rest from its BOL product. */
    private JsonObject inventory(JsonObject v) {
        JsonObject r = v.deepCopy(), p = bolProduct(byId("bolProducts", in(v, "BillOfLadingProductID"))), bol = byId("bols", in(p, "BillOfLadingID"));
        copy(r, p, "BillOfLadingID", "BillOfLadingNo", "ProducerName", "ProductName", "Label", "Variety", "Size", "ExpQuantity", "RcvdQuantity");
        copy(r, bol, "ShipperName", "WarehouseName", "CreateDate");
        r.addProperty("MainNotificationID", threadOf("BOL", i(bol, "ID"), i(bol, "CustomerID")));
        return r;
    }

    // endregion

    // region notifications and chat

    private static boolean isChat(JsonObject n) {
        return "Chat".equals(s(n, "NotificationType"));
    }

    /** The thread of a chat message: its MainNotificationID, or its own ID when it starts one. */
    private static int thread(JsonObject n) {
        return i(n, "MainNotificationID") != 0 ? i(n, "MainNotificationID") : i(n, "ID");
    }

    private Integer threadOf(String refType, Integer refId, Integer cust) {
        return rows("notifications").stream().filter(n -> isChat(n) && refType != null && refType.equals(s(n, "ReferenceType")) && refId != null
                && refId == i(n, "ReferenceID") && (cust == null || cust == i(n, "CustomerID"))).findFirst().map(DataStore::thread).orElse(null);
    }

    /** What a notification's ReferenceType/ReferenceID stand for: an AWB as "CODE-NUMBER", a BOL by its number. */
    private String reference(String type, Integer id) {
        if (type != null && type.endsWith("ATT")) {
            id = in(byId("attachments", id), "ParentID");
        }
        JsonObject a = type != null && type.startsWith("AWB") ? byId("awbs", id) : null;
        return a != null ? s(a, "AWBCode") + "-" + s(a, "AirWayBillNo") : s(byId("bols", id), "BillOfLadingNo");
    }

    /** A notification or chat message as NotificationResultData. */
    JsonObject note(JsonObject n) {
        JsonObject r = n.deepCopy();
        r.addProperty("Reference", reference(s(n, "ReferenceType"), in(n, "ReferenceID")));
        r.addProperty("CreateDateUTC", utc(s(n, "CreateDate")));
        r.addProperty("NotificationID", isChat(n) ? thread(n) : i(n, "ID"));
        r.addProperty("MainNotificationID", isChat(n) ? (Integer) thread(n) : in(n, "MainNotificationID"));
        r.addProperty("DeliveredResolved", i(n, "DeliveredResolved"));
        r.addProperty("Delivered", i(n, "DeliveredResolved") == 1);
        r.addProperty("FromWebUser", b(n, "FromWebUser"));
        return r;
    }

    /**
     * Condition OnlyChat=1: one row per chat thread, with its last message; OnlyNotification=1: the notifications;
     * NotificationType "Chat": the messages of the thread MainNotificationID (or of the thread of the message that it
     * names, as a pushed message's ID), else of the thread about ReferenceType and ReferenceID. OnlyNonDelivered keeps
     * the unread ones. Newest first.
     */
    private List<JsonObject> notifications(JsonObject c, int cust, Integer id) {
        List<JsonObject> out = new ArrayList<>();
        boolean unreadOnly = b(c, "OnlyNonDelivered"), chat = "Chat".equals(s(c, "NotificationType"));
        JsonObject named = byId("notifications", in(c, "MainNotificationID"));
        if (chat && named != null && isChat(named)) {
            c.addProperty("MainNotificationID", thread(named));
        }
        if (i(c, "OnlyChat") == 1) {
            Map<Integer, List<JsonObject>> threads = new LinkedHashMap<>();
            rows("notifications").stream().filter(n -> i(n, "CustomerID") == cust && isChat(n)).forEach(n -> threads.computeIfAbsent(thread(n), k -> new ArrayList<>()).add(n));
            threads.forEach((thread, messages) -> out.add(room(thread, messages)));
            out.removeIf(room -> unreadOnly && i(room, "DeliveredResolved") == 1);
            newestFirst(out, "LastMessageDateUTC");
            return out;
        }
        Integer thread = chat && i(c, "MainNotificationID") == 0 ? threadOf(s(c, "ReferenceType"), in(c, "ReferenceID"), cust) : in(c, "MainNotificationID");
        for (JsonObject n : rows("notifications")) {
            if (i(n, "CustomerID") == cust && !(i(c, "OnlyNotification") == 1 && isChat(n)) && !(chat && (!isChat(n) || thread == null || thread != thread(n)))
                    && (id == null || id == i(n, "ID")) && !(unreadOnly && i(n, "DeliveredResolved") == 1)) {
                out.add(note(n));
            }
        }
        newestFirst(out, "CreateDate");
        return out;
    }

    private JsonObject room(int thread, List<JsonObject> messages) {
        List<JsonObject> sorted = new ArrayList<>(messages);
        newestFirst(sorted, "CreateDate");
        JsonObject last = sorted.get(0), head = sorted.stream().filter(m -> i(m, "ID") == thread).findFirst().orElse(sorted.get(sorted.size() - 1)).deepCopy();
        boolean read = messages.stream().allMatch(m -> i(m, "DeliveredResolved") == 1);
        messages.stream().filter(m -> !head.has("CustomerWebUserID") && m.has("CustomerWebUserID")).forEach(m -> head.add("CustomerWebUserID", m.get("CustomerWebUserID")));
        JsonObject r = note(head);
        r.addProperty("ID", thread);
        r.add("LastMessage", last.get("Message"));
        r.add("LastMessageAuthor", last.get("CreateBy"));
        r.addProperty("LastMessageDateUTC", utc(s(last, "CreateDate")));
        r.addProperty("DeliveredResolved", read ? 1 : 0);
        r.addProperty("Delivered", read);
        return r;
    }

    /** Marks read: with chat the threads (id a thread's ID), with notification the notifications; id -1 is all of them. */
    void markRead(int cust, int id, boolean chat, boolean notification) {
        for (JsonObject n : rows("notifications")) {
            if (i(n, "CustomerID") == cust && (isChat(n) ? chat || !notification : notification || !chat) && (id == -1 || id == (isChat(n) ? thread(n) : i(n, "ID")))) {
                n.addProperty("DeliveredResolved", 1);
            }
        }
    }

    /**
     * Stores a chat message that came over the socket: a new ID, created now, in the thread MainNotificationID, else in
     * the thread about its ReferenceType/ReferenceID, else in a new thread that it starts.
     */
    JsonObject addChat(JsonObject m) {
        JsonObject r = new JsonObject();
        Integer thread = in(m, "MainNotificationID"), sender = in(m, "CustomerWebUserID");
        JsonObject head = rows("notifications").stream().filter(n -> isChat(n) && thread != null && thread(n) == thread).findFirst().orElse(m);
        String refType = s(head, "ReferenceType");
        JsonObject ref = "BOL".equals(refType) ? byId("bols", in(head, "ReferenceID")) : byId("awbs", in(head, "ReferenceID"));
        Integer cust = head != m ? in(head, "CustomerID") : ref != null ? in(ref, "CustomerID") : in(byId("users", sender), "CustomerID");
        boolean fromWebUser = !m.has("FromWebUser") || b(m, "FromWebUser");
        JsonObject user = fromWebUser ? byId("users", sender) : null;
        int id = _nextId++;
        r.addProperty("ID", id);
        r.addProperty("CustomerID", cust);
        r.addProperty("NotificationType", "Chat");
        Integer known = head != m ? thread : threadOf(refType, in(head, "ReferenceID"), cust);
        r.addProperty("MainNotificationID", known == null ? id : known);
        copy(r, head, "ReferenceType", "ReferenceID");
        r.addProperty("FromWebUser", fromWebUser);
        r.addProperty("CustomerWebUserID", sender);
        r.addProperty("CreateBy", user != null ? s(user, "FirstName") + " " + s(user, "LastName") : fromWebUser ? s(byId("customers", cust), "Name") : "DataHub Support");
        copy(r, user == null ? new JsonObject() : user, "FirstName", "LastName");
        r.add("Message", m.get("Message"));
        r.addProperty("CreateDate", ISO.format(LocalDateTime.now().withNano(0)));
        r.addProperty("DeliveredResolved", fromWebUser ? 1 : 0);
        rows("notifications").add(r);
        return note(r);
    }

    // endregion

    // region updates and value lists

    /** data/update: UserData (profile, notification settings) or AWBReview (a rating); kept for later reads. */
    JsonArray update(JsonObject req, JsonObject user) {
        JsonObject v = obj(req, "Values");
        int cust = i(user, "CustomerID");
        JsonArray out = new JsonArray();
        if ("UserData".equals(s(req, "ServiceAction"))) {
            JsonObject u = byId("users", in(req, "ID") == null ? i(user, "ID") : in(req, "ID"));
            if (u == null || i(u, "CustomerID") != cust) {
                throw new IllegalArgumentException("Unknown user");
            }
            List.of("FirstName", "LastName", "MainPhone", "NotificationSettings").forEach(k -> u.add(k, v.has(k) ? v.get(k) : u.get(k)));
            u.addProperty("NotificationType", v.has("NotificationType") ? i(v, "NotificationType") : i(u, "NotificationType"));
            out.add(userRow(u));
        } else if ("AWBReview".equals(s(req, "ServiceAction"))) {
            Integer awbId = in(v, "AirWayBillID") != null ? in(v, "AirWayBillID") : in(obj(req, "Condition"), "AirWayBillID");
            if (!ownsAwb(cust, awbId)) {
                throw new IllegalArgumentException("Unknown air waybill");
            }
            JsonObject rv = rows("reviews").stream().filter(x -> i(x, "AirWayBillID") == awbId).findFirst().orElseGet(() -> {
                JsonObject x = new JsonObject();
                x.addProperty("ID", _nextId++);
                x.addProperty("AirWayBillID", awbId);
                rows("reviews").add(x);
                return x;
            });
            for (String k : RATINGS) {
                if (in(v, k) != null) {
                    rv.addProperty(k, Math.round(Float.parseFloat(s(v, k))));
                }
            }
            rv.add("Feedback", v.has("Feedback") ? v.get("Feedback") : rv.get("Feedback"));
            out.add(rating(rv));
        } else {
            throw new IllegalArgumentException("Unknown ServiceAction " + s(req, "ServiceAction"));
        }
        return out;
    }

    /** data/valuelist: Airlines, Airports, Producers or Products as [{Text, Value}]. */
    JsonArray valueList(String name) {
        String table = String.valueOf(name).toLowerCase();
        if (!List.of("airlines", "airports", "producers", "products").contains(table)) {
            throw new IllegalArgumentException("Unknown ValueList " + name);
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : rows(table)) {
            JsonObject x = new JsonObject();
            x.addProperty("Text", table.equals("airports") ? s(r, "Code") + " - " + s(r, "Name") : s(r, "Name"));
            x.addProperty("Value", i(r, "ID"));
            out.add(x);
        }
        return out;
    }

    // endregion
}
