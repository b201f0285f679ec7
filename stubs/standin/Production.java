/*
 * Stand-in for the app's web service: the services of the production screens.
 * Processes (a finished product made from listed products), production entries with their raw
 * items and job-work details, job workers (parties listed in "jobworkers") and the job-work report,
 * all kept in the store and computed from it. Job-work services are the products of type Services.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Production {

    /** The date and time form the app parses production dates with. */
    private static final String STAMP = "MM/dd/yyyy hh:mm:ss a";

    private Production() {
    }

    static void register(StandInService service) throws JSONException {
        Store store = service.store;

        service.on("GetListofProcess", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject process : store.rows("processes")) {
                JSONArray items = new JSONArray();
                JSONArray stored = process.getJSONArray("List");
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject item = stored.getJSONObject(i);
                    items.put(new JSONObject().put("processid", process.getInt("processid"))
                            .put("productid", item.getString("productid"))
                            .put("quantity", item.getString("quantity"))
                            .put("productname", productName(store, item.getString("productid"))));
                }
                list.put(new JSONObject().put("processid", process.getInt("processid"))
                        .put("processname", process.getString("processname"))
                        .put("fproductid", process.getString("fproductid"))
                        .put("fqty", process.getString("fqty"))
                        .put("note", process.getString("note"))
                        .put("List", items));
            }
            return Store.success("").put("List", list);
        });

        service.on("AddNewProcess", request -> {
            JSONObject sent = request.getJSONObject("process");
            JSONObject process = new JSONObject()
                    .put("processname", sent.optString("processname"))
                    .put("fproductid", sent.optString("fproductid"))
                    .put("fqty", sent.optString("fqty"))
                    .put("note", sent.optString("note"))
                    .put("List", sent.optJSONArray("List") == null ? new JSONArray() : sent.getJSONArray("List"));
            if (productName(store, process.getString("fproductid")).isEmpty()) {
                return Store.status("Error", "Select the finished product");
            }
            if (sent.has("processid")) {
                JSONObject stored = store.find("processes", "processid", sent.get("processid"));
                if (stored == null) {
                    return Store.status("Error", "No such process");
                }
                Store.merge(stored, process);
                return Store.success("Process updated");
            }
            store.insert("processes", "processid", process);
            return Store.success("Process saved");
        });

        service.on("ProcessList", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject process : store.rows("processes")) {
                list.put(new JSONObject().put("id", process.getInt("processid"))
                        .put("processname", process.getString("processname"))
                        .put("qty", process.getString("fqty"))
                        .put("note", process.getString("note")));
            }
            return Store.success("").put("List", list);
        });

        service.on("GetselectedProcessData", request -> {
            JSONObject process = store.find("processes", "processid", request.optString("processid"));
            if (process == null) {
                return Store.status("Error", "No such process");
            }
            JSONArray list = new JSONArray();
            JSONArray items = process.getJSONArray("List");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                list.put(new JSONObject().put("processid", process.getInt("processid"))
                        .put("processname", process.getString("processname"))
                        .put("fproductid", (int) Store.number(process.get("fproductid")))
                        .put("fqty", process.getString("fqty"))
                        .put("note", process.getString("note"))
                        .put("productid", item.getString("productid"))
                        .put("quantity", item.getString("quantity")));
            }
            return Store.success("").put("List", list);
        });

        service.on("ListofItems", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject product : store.rows("products")) {
                list.put(new JSONObject().put("itemno", product.getString("ItemNo"))
                        .put("itemname", product.getString("ItemName"))
                        .put("itemtype", product.optString("ItemType"))
                        .put("opqty", product.optString("opqty", "0"))
                        .put("expr1", product.optString("Unit")));
            }
            return Store.success("").put("List", list);
        });

        service.on("AddNewProduction", request -> {
            JSONObject sent = request.getJSONObject("productiondetail");
            Date date = day(sent.optString("pro_date", null));
            if (date == null) {
                return Store.status("Error", "Select the production date");
            }
            if (productName(store, sent.optString("item_no")).isEmpty()) {
                return Store.status("Error", "Select the product");
            }
            JSONObject entry = new JSONObject()
                    .put("pro_date", Store.format(date, "yyyy-MM-dd"))
                    .put("pro_name", sent.optString("pro_name"))
                    .put("item_no", (int) Store.number(sent.opt("item_no")))
                    .put("note", sent.optString("note"))
                    .put("qty", sent.optString("qty"))
                    .put("avg_rate", Store.number(sent.opt("avg_rate")))
                    .put("isjobwork", sent.optBoolean("isjobwork"))
                    .put("sqty", Store.number(sent.opt("sqty")))
                    .put("srate", Store.number(sent.opt("srate")))
                    .put("samount", Store.number(sent.opt("samount")))
                    .put("prostatus", sent.optString("prostatus"))
                    .put("remark", sent.optString("remark"))
                    .put("year", request.optInt("year"))
                    .put("List", sent.optJSONArray("List") == null ? new JSONArray() : sent.getJSONArray("List"));
            // Left out when none was picked on this visit: an update then keeps what it had.
            for (String id : new String[]{"jobworkerid", "serviceid"}) {
                if (sent.has(id)) {
                    entry.put(id, (int) Store.number(sent.get(id)));
                }
            }
            if (sent.has("compdate")) {
                entry.put("compdate", Store.format(day(sent.getString("compdate")), "yyyy-MM-dd"));
            }
            if (sent.has("pro_id")) {
                JSONObject stored = store.find("productions", "pro_id", sent.get("pro_id"));
                if (stored == null) {
                    return Store.status("Error", "No such production entry");
                }
                Store.merge(stored, entry);
                return Store.success("Production updated");
            }
            for (String id : new String[]{"jobworkerid", "serviceid", "compdate"}) {
                if (!entry.has(id)) {
                    entry.put(id, id.equals("compdate") ? "" : 0);
                }
            }
            store.insert("productions", "pro_id", entry);
            return Store.success("Production saved");
        });

        service.on("GetListofProduction", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject entry : store.where("productions", "year", request.optInt("year"))) {
                list.put(new JSONObject().put("pro_id", entry.getInt("pro_id"))
                        .put("pro_name", entry.getString("pro_name"))
                        .put("item_no", entry.getInt("item_no"))
                        .put("item_name", productName(store, entry.get("item_no")))
                        .put("qty", entry.getString("qty"))
                        .put("note", entry.getString("note"))
                        .put("avg_rate", entry.getDouble("avg_rate"))
                        .put("pro_date", stamp(entry.getString("pro_date")))
                        .put("isjobwork", entry.getBoolean("isjobwork"))
                        .put("jobworkerid", entry.getInt("jobworkerid")));
            }
            return Store.success("").put("List", list);
        });

        service.on("GetSelectedProductionDetail", request -> {
            JSONObject entry = store.find("productions", "pro_id", request.optString("pro_id"));
            if (entry == null) {
                return Store.status("Error", "No such production entry");
            }
            JSONObject head = new JSONObject().put("isjobwork", entry.getBoolean("isjobwork"))
                    .put("compdate", Store.format(Store.date(entry.getString("compdate")), "dd-MMM-yyyy"))
                    .put("prostatus", entry.getString("prostatus"))
                    .put("serviceid", entry.getInt("serviceid"))
                    .put("jobworkerid", entry.getInt("jobworkerid"))
                    .put("remark", entry.getString("remark"))
                    .put("srate", entry.getDouble("srate"))
                    .put("samount", entry.getDouble("samount"))
                    .put("sqty", entry.getDouble("sqty"));
            JSONArray items = new JSONArray();
            JSONArray stored = entry.getJSONArray("List");
            for (int i = 0; i < stored.length(); i++) {
                JSONObject item = stored.getJSONObject(i);
                items.put(new JSONObject().put("ritemno", item.optString("ritemno"))
                        .put("ritemamount", Store.number(item.opt("ritemamount")))
                        .put("givenqty", Store.number(item.opt("givenqty")))
                        .put("ritemrate", Store.number(item.opt("ritemrate")))
                        .put("rqty", Store.number(item.opt("rqty"))));
            }
            return Store.success("").put("List", StandInService.array(head)).put("RitemList", items);
        });

        service.on("JobworkerList", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject worker : store.rows("jobworkers")) {
                JSONObject party = store.find("parties", "PartyNo", worker.getString("PartyNo"));
                if (party != null) {
                    list.put(new JSONObject().put("partyno", (int) Store.number(party.get("PartyNo")))
                            .put("partyname", party.getString("PartyName")));
                }
            }
            return Store.success("").put("List", list);
        });

        // What a job worker holds of each raw item: all that was given to him, less what the
        // completed jobs used.
        service.on("GetJobworkerItemList", request -> {
            JSONObject balances = new JSONObject();
            for (JSONObject entry : store.where("productions", "jobworkerid", request.optString("jobworkerid"))) {
                boolean completed = entry.getString("prostatus").equalsIgnoreCase("Completed");
                JSONArray items = entry.getJSONArray("List");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    double held = Store.number(item.opt("givenqty")) - (completed ? Store.number(item.opt("rqty")) : 0);
                    String no = item.optString("ritemno");
                    balances.put(no, balances.optDouble(no, 0) + held);
                }
            }
            JSONArray list = new JSONArray();
            for (String no : balances.keySet()) {
                list.put(new JSONObject().put("itemname", productName(store, no))
                        .put("balance", Store.money(balances.getDouble(no))));
            }
            return Store.success("").put("List", list);
        });

        service.on("JobworkServicerList", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject product : store.rows("products")) {
                if (product.optString("ItemType").toLowerCase(Locale.ENGLISH).startsWith("service")) {
                    list.put(new JSONObject().put("itemno", product.getString("ItemNo"))
                            .put("itemname", product.getString("ItemName")));
                }
            }
            return Store.success("").put("List", list);
        });

        service.on("ListofJobworkbyid", request -> {
            JSONArray list = new JSONArray();
            JSONObject entry = store.find("productions", "pro_id", request.optString("pid"));
            if (entry != null) {
                jobRows(store, entry, true, list);
            }
            return Store.success("").put("List", list);
        });

        service.on("GetJobworkReportList", request -> {
            JSONArray list = new JSONArray();
            String from = Store.format(day(request.optString("fromdate")), "yyyy-MM-dd");
            String to = Store.format(day(request.optString("todate")), "yyyy-MM-dd");
            for (JSONObject entry : store.where("productions", "jobworkerid", request.optString("pid"))) {
                if (entry.getBoolean("isjobwork") && Store.between(entry.getString("pro_date"), from, to)) {
                    jobRows(store, entry, request.optBoolean("flag"), list);
                }
            }
            return Store.success("").put("List", list);
        });
    }

    /**
     * The job-work rows of one entry: with details, one row per raw item (itemname is the raw
     * item); without, one row whose itemname is the service.
     */
    private static void jobRows(Store store, JSONObject entry, boolean details, JSONArray list) throws JSONException {
        JSONObject worker = store.find("parties", "PartyNo", entry.get("jobworkerid"));
        JSONObject head = new JSONObject().put("proid", entry.getInt("pro_id"))
                .put("salepartyname", worker == null ? "" : worker.getString("PartyName"))
                .put("itemname", productName(store, entry.get("serviceid")))
                .put("prostatus", entry.getString("prostatus"))
                .put("prodate", stamp(entry.getString("pro_date")))
                .put("sqty", entry.getDouble("sqty"))
                .put("srate", entry.getDouble("srate"))
                .put("samount", entry.getDouble("samount"));
        if (!details) {
            list.put(head);
            return;
        }
        JSONArray items = entry.getJSONArray("List");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = store.find("products", "ItemNo", item.optString("ritemno"));
            list.put(Store.merge(new JSONObject(head.toString()), new JSONObject()
                    .put("itemname", product == null ? "" : product.getString("ItemName"))
                    .put("unit", product == null ? "" : product.optString("Unit"))
                    .put("givenqty", Store.number(item.opt("givenqty")))
                    .put("qty", Store.money(Store.number(item.opt("rqty"))))
                    .put("rate", Store.number(item.opt("ritemrate")))
                    .put("amount", Store.number(item.opt("ritemamount")))));
        }
    }

    private static String productName(Store store, Object itemNo) throws JSONException {
        JSONObject product = store.find("products", "ItemNo", itemNo);
        return product == null ? "" : product.getString("ItemName");
    }

    private static String stamp(String date) {
        return Store.format(Store.date(date), STAMP);
    }

    /** Reads the app's own stamp first (MM/dd before dd/MM), then the forms Store reads. */
    private static Date day(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat parser = new SimpleDateFormat(STAMP, Locale.ENGLISH);
        parser.setLenient(false);
        try {
            return parser.parse(text.trim());
        } catch (ParseException ignored) {
            return Store.date(text);
        }
    }
}
