/*
 * Stand-in for the app's web service: orders, purchase orders and quotations (AddNewOrder,
 * GetPartyOrderBills, GetOrderDetail). Each is one record of the shared "bills" table, told apart
 * by its Kind. As for bills, the screens name an order by its unique BillId, which is also its BillNo.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Orders {

    private static final String[] KINDS = {"Order", "Purchase Order", "Quotation"};

    private Orders() {
    }

    static void register(StandInService service) {
        Store store = service.store;
        service.on("AddNewOrder", request -> add(store, request));
        service.on("GetPartyOrderBills", request -> partyOrders(store, request));
        service.on("GetOrderDetail", request -> detail(service, request));
    }

    /** Saves an order from CreateBillFinishingFragment; Message is its number. */
    private static JSONObject add(Store store, JSONObject request) throws JSONException {
        String kind = kind(request.optString("TrType"));
        JSONObject obj = request.optJSONObject("BillObj");
        if (kind == null || obj == null) {
            return Store.status("Error", "Not an order: " + request.optString("TrType"));
        }
        JSONObject party = store.find("parties", "PartyNo", obj.optString("PartyId"));
        Date date = Store.date(obj.optString("BillDate"));
        JSONArray lines = obj.optJSONArray("BillDetail");
        if (party == null || date == null || lines == null || lines.length() == 0) {
            return Store.status("Error", "Party, date and at least one item are needed");
        }
        String[] type = obj.optString("BILL_TYPE").split("-", 2);
        String series = type[0];
        JSONObject row = obj.has("BillNo") ? find(store, kind, obj.optString("BillNo")) : null;
        if (row == null) {
            row = new JSONObject();
            row.put("Kind", kind).put("Series", series);
            row.put("BillNo", String.valueOf(store.insert("bills", "BillId", row)));
        }
        row.put("PartyNo", party.getString("PartyNo"))
                .put("PartyName", party.optString("PartyName"))
                .put("City", party.optString("City").toUpperCase())
                .put("StateId", party.optString("State"))
                .put("TaxType", type.length > 1 ? type[1] : "")
                .put("BillDate", Store.format(date, "dd/MM/yyyy"))
                .put("CashDebit", obj.optString("BY_TYPE"));
        String[][] totals = {{"SubTotal", "SubTotal"}, {"TotalCGST", "TOTALCGST"}, {"TotalSGST", "TOTALSGST"},
                {"TotalIGST", "TOTALIGST"}, {"TotalGST", "TOTALGST"}, {"Discount", "Discount"},
                {"RoundOff", "ROUNDOFF"}, {"NetAmount", "NetAmount"}};
        for (String[] total : totals) {
            row.put(total[0], Store.number(obj.opt(total[1])));
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            items.put(new JSONObject().put("ItemNo", line.optString("ItemNo"))
                    .put("ItemName", line.optString("ItemName"))
                    .put("Qty", Store.number(line.opt("Qty")))
                    .put("Rate", Store.number(line.opt("Rate")))
                    .put("Amount", Store.number(line.opt("Amount")))
                    .put("GSTRate", Store.number(line.opt("IGSTRATE"))));
        }
        row.put("Items", items).put("Request", request);
        return Store.success(String.valueOf(row.get("BillId")));
    }

    /** One party's orders of one kind in the financial year, for SelectPartyBillFragment. */
    private static JSONObject partyOrders(Store store, JSONObject request) throws JSONException {
        String kind = kind(request.optString("type"));
        int year = request.optInt("year");
        JSONArray bills = new JSONArray();
        for (JSONObject row : store.where("bills", "PartyNo", request.optString("partyid"))) {
            Date date = Store.date(row.optString("BillDate"));
            if (row.optString("Kind").equals(kind) && date != null && Store.finYear(date) == year) {
                bills.put(new JSONObject().put("BillDate", Store.format(date, "dd-MM-yyyy"))
                        .put("BillId", String.valueOf(row.get("BillId")))
                        .put("Amount", Store.money(row.optDouble("NetAmount", 0)))
                        .put("BILL_TYPE", row.optString("TaxType"))
                        .put("Series", row.optString("Series")));
            }
        }
        return new JSONObject().put("Response", Store.success("")).put("Bills", bills);
    }

    /** One order as BillMaster/BillDetail; also writes it as pdfs/<db>/abc.pdf for the viewer. */
    private static JSONObject detail(StandInService service, JSONObject request) throws Exception {
        String kind = kind(request.optString("byType"));
        JSONObject row = kind == null ? null : find(service.store, kind, request.optString("billno"));
        if (row == null) {
            return new JSONObject().put("Response", Store.status("Error", "No such " + request.optString("byType")));
        }
        JSONArray detail = new JSONArray();
        List<String[]> cells = new ArrayList<>();
        JSONArray items = row.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            detail.put(new JSONObject(item.toString()).put("Disc", "0"));
            cells.add(new String[]{item.optString("ItemName"), Store.money(item.optDouble("Qty")),
                    Store.money(item.optDouble("Rate")), Store.money(item.optDouble("Amount"))});
        }
        cells.add(new String[]{"Net amount", "", "", Store.money(row.optDouble("NetAmount"))});
        JSONObject master = new JSONObject(row.toString());
        master.remove("Request");
        master.remove("Items");
        master.put("BillDetail", detail);
        String db = request.optString("dbName", service.store.object("company").optString("DbName"));
        service.putFile("pdfs/" + db + "/abc.pdf", Pdf.table(kind + " " + row.optString("Series") + "-" + row.optString("BillNo")
                + "  " + row.optString("BillDate") + "  " + row.optString("PartyName") + ", " + row.optString("City"),
                new String[]{"Item", "Qty", "Rate", "Amount"}, cells));
        return new JSONObject().put("BillMaster", master).put("Response", Store.success(""));
    }

    private static String kind(String text) {
        for (String kind : KINDS) {
            if (kind.equalsIgnoreCase(text)) {
                return kind;
            }
        }
        return null;
    }

    private static JSONObject find(Store store, String kind, String billId) throws JSONException {
        JSONObject row = store.find("bills", "BillId", billId);
        return row != null && row.optString("Kind").equals(kind) ? row : null;
    }
}
