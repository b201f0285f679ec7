/*
 * Stand-in for the app's web service: the services of the bills screens (sale and purchase bills
 * and their returns). Every saved bill is one record of the "bills" table, told apart by its Kind.
 * The screens name a bill by the number they got back from AddNewBill (GetPartyBills' "BillId"):
 * that is the record's unique BillId, which is also its BillNo, the number the lists and PDFs show.
 * An update keeps the stored fields that its request does not carry.
 * Lists, details, stock and the bill PDF are computed from the stored records.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Bills {

    private Bills() {
    }

    static void register(StandInService service) throws JSONException {
        Store store = service.store;
        service.on("GetPartyList", request -> partyList(store, request));
        service.on("GetPartyBills", request -> partyBills(store, request));
        service.on("GetBillInitialValues", request -> initialValues(store));
        service.on("AddNewBill", request -> save(store, request, null));
        service.on("UpdateBill", request -> {
            JSONObject obj = request.optJSONObject("BillObj");
            JSONObject bill = obj == null ? null : store.find("bills", "BillId", obj.optString("BillNo"));
            return bill == null ? Store.status("Error", "No such bill") : save(store, request, bill);
        });
        service.on("DeleteBill", request -> {
            JSONObject bill = store.find("bills", "BillId", request.optString("BillNo"));
            if (bill == null || !bill.getString("Kind").equalsIgnoreCase(kind(request.optString("Type"), bill.getString("Kind")))) {
                return Store.status("Error", "No such bill");
            }
            store.delete("bills", "BillId", bill.get("BillId"));
            return Store.success("Bill deleted");
        });
        service.on("GetBillDetail", request -> detail(service, request));
        service.on("GetSellBillDetails", request -> sellBillDetails(store, request));
        service.on("GetItemStock", request -> itemStock(store, request));
    }

    /** Sale, Purchase, Sale Return or Purchase Return from the names the screens send. */
    static String kind(String type, String otherwise) {
        String t = type == null ? "" : type.trim().toLowerCase(Locale.ENGLISH);
        if (t.isEmpty()) {
            return otherwise;
        }
        boolean purchase = t.contains("purchase");
        if (t.contains("order")) {
            return purchase ? "Purchase Order" : "Order";
        }
        if (t.contains("quotation")) {
            return "Quotation";
        }
        return (purchase ? "Purchase" : "Sale") + (t.contains("return") ? " Return" : "");
    }

    /** Cities with their parties, for the side (Sale/Purchase) that viewFor names; all if none. */
    private static JSONObject partyList(Store store, JSONObject request) throws JSONException {
        String viewFor = request.optString("viewFor").toLowerCase(Locale.ENGLISH);
        String side = viewFor.isEmpty() ? "" : viewFor.contains("purchase") ? "purchase" : "sale";
        Map<String, JSONArray> cities = new TreeMap<>();
        for (JSONObject party : store.rows("parties")) {
            String type = party.optString("PartyType").toLowerCase(Locale.ENGLISH);
            if (side.isEmpty() || type.isEmpty() || type.contains(side) || type.contains("both")) {
                String city = party.optString("City").toUpperCase(Locale.ENGLISH);
                if (!cities.containsKey(city)) {
                    cities.put(city, new JSONArray());
                }
                cities.get(city).put(new JSONObject().put("PartyId", party.optString("PartyNo"))
                        .put("PartyName", party.optString("PartyName")).put("City", city)
                        .put("Mobile", party.optString("Mobile")));
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> city : cities.entrySet()) {
            list.put(new JSONObject().put("City", city.getKey()).put("Parties", city.getValue()));
        }
        return new JSONObject().put("Response", Store.success("")).put("PartyObj", list);
    }

    /** One party's bills of one kind (the "type" the list sends) in the financial year. */
    private static JSONObject partyBills(Store store, JSONObject request) throws JSONException {
        String kind = kind(request.optString("type"), "Sale");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject bill : store.where("bills", "PartyNo", request.optString("partyid"))) {
            if (bill.getString("Kind").equals(kind) && inYear(bill, request.optInt("year"))) {
                found.add(bill);
            }
        }
        found.sort(Comparator.comparing(b -> Store.date(b.optString("BillDate"))));
        JSONArray list = new JSONArray();
        for (JSONObject bill : found) {
            list.put(new JSONObject().put("BillId", String.valueOf(bill.get("BillId")))
                    .put("BillNo", bill.optString("BillNo"))
                    .put("BillDate", Store.format(Store.date(bill.optString("BillDate")), "dd-MM-yyyy"))
                    .put("Amount", Store.money(bill.optDouble("NetAmount", 0)))
                    .put("BILL_TYPE", bill.optString("TaxType")).put("Series", bill.optString("Series")));
        }
        return new JSONObject().put("Response", Store.success("")).put("Bills", list);
    }

    /** Lists and settings every bill form starts from. */
    private static JSONObject initialValues(Store store) throws JSONException {
        JSONArray parties = new JSONArray();
        for (JSONObject party : store.rows("parties")) {
            parties.put(new JSONObject().put("PartyId", party.optString("PartyNo"))
                    .put("PartyName", party.optString("PartyName"))
                    .put("City", party.optString("City").toUpperCase(Locale.ENGLISH))
                    .put("StateId", (int) Store.number(party.opt("State"))));
        }
        JSONArray taxTypes = new JSONArray();
        for (JSONObject type : store.rows("taxtypes")) {
            taxTypes.put(type.getString("TaxType"));
        }
        JSONArray series = new JSONArray();
        for (JSONObject one : store.rows("series")) {
            series.put(one.getString("Series"));
        }
        JSONArray items = new JSONArray();
        for (JSONObject product : store.rows("products")) {
            double pack = Store.number(product.opt("packof"));
            items.put(new JSONObject().put("ItemNo", product.optString("ItemNo"))
                    .put("ItemName", product.optString("ItemName"))
                    .put("GstSlab", Store.number(product.opt("GSTRate")))
                    .put("SaleRate", Store.number(product.opt("SaleRate")))
                    .put("PurRate", Store.number(product.opt("PurRate")))
                    .put("Pack", pack > 0 ? pack : 1)
                    .put("Qty", stock(store, product, null, null)[3])
                    .put("Disc", Store.number(product.opt("discountper")))
                    .put("Cess1", Store.number(product.opt("cessper")))
                    .put("Cess2", Store.number(product.opt("cesspcs"))));
        }
        JSONArray agents = new JSONArray();
        for (JSONObject agent : store.rows("agents")) {
            agents.put(new JSONObject().put("AgentNo", agent.optString("AgentNo")).put("AgentName", agent.optString("AgentName")));
        }
        // The finishing screens take the first transport as the default: "NONE" is the bill
        // without a transport, then the stored transports.
        JSONArray transports = new JSONArray().put(new JSONObject().put("TransportNo", "0").put("TransportName", "NONE"));
        for (JSONObject transport : store.rows("transports")) {
            transports.put(new JSONObject().put("TransportNo", transport.optString("tr_no", transport.optString("TransportNo")))
                    .put("TransportName", transport.optString("tr_name", transport.optString("TransportName"))));
        }
        JSONObject company = store.object("company");
        return new JSONObject().put("Parties", parties).put("TaxTypes", taxTypes).put("Series", series)
                .put("Items", items).put("Agents", agents).put("Transports", transports)
                .put("BillCalType", company.optString("BillCalType", "Type1"))
                .put("RoundOff", company.optBoolean("RoundOff", true))
                .put("UserStateId", (int) Store.number(company.opt("StateCode")))
                .put("PackMultiQty", company.optBoolean("PackMultiQty", false))
                .put("PackCol", company.optBoolean("PackCol", false))
                .put("DisCalType", company.optBoolean("DisCalType", false));
    }

    /** Stores a new bill (bill == null) or replaces an existing one with what the form sent. */
    private static JSONObject save(Store store, JSONObject request, JSONObject bill) throws JSONException {
        JSONObject obj = request.optJSONObject("BillObj");
        JSONArray lines = obj == null ? null : obj.optJSONArray("BillDetail");
        JSONObject party = obj == null ? null : store.find("parties", "PartyNo", obj.optString("PartyId"));
        Date date = obj == null ? null : Store.date(obj.optString("BillDate"));
        if (party == null || date == null || lines == null || lines.length() == 0) {
            return Store.status("Error", "Party, date and at least one item are needed");
        }
        String kind = kind(request.optString("TrType", obj.optString("Type")), bill == null ? "" : bill.getString("Kind"));
        String type = obj.optString("BILL_TYPE");
        if (kind.endsWith("Return") && type.startsWith("R")) {
            type = type.substring(1);
        }
        String[] seriesTax = type.split("-", 2);
        String series = seriesTax[0];
        if (bill == null) {
            bill = new JSONObject();
            bill.put("BillNo", String.valueOf(store.insert("bills", "BillId", bill)));
        }
        bill.put("Kind", kind).put("Series", series).put("TaxType", seriesTax.length > 1 ? seriesTax[1] : "")
                .put("PartyNo", party.getString("PartyNo")).put("PartyName", party.optString("PartyName"))
                .put("City", party.optString("City").toUpperCase(Locale.ENGLISH))
                .put("StateId", party.optString("State"))
                .put("BillDate", Store.format(date, "dd/MM/yyyy"))
                .put("CashDebit", obj.optString("BY_TYPE", bill.optString("CashDebit")));
        String[][] fields = {{"SubTotal", "SubTotal"}, {"TotalCGST", "TOTALCGST"}, {"TotalSGST", "TOTALSGST"},
                {"TotalIGST", "TOTALIGST"}, {"TotalGST", "TOTALGST"}, {"Discount", "Discount"},
                {"RoundOff", "ROUNDOFF"}, {"NetAmount", "NetAmount"}, {"Majuri", "MAJURI"},
                {"TotDiscPer", "TotDiscPer"}, {"TotDiscRs", "TotDiscRs"}, {"TotalDagina", "TotalDagina"}};
        for (String[] field : fields) {
            bill.put(field[0], Store.number(obj.has(field[1]) ? obj.opt(field[1]) : bill.opt(field[0])));
        }
        for (String field : new String[]{"Transport", "AgentNo", "LRNO", "NOTE", "CHECKEDBY", "VepariBillNo", "RefBy", "GroupBy"}) {
            bill.put(field, obj.optString(field, bill.optString(field)));
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject item = new JSONObject().put("ItemNo", line.optString("ItemNo")).put("ItemName", line.optString("ItemName"))
                    .put("ItemDetail", line.optString("ItemDetail")).put("BatchNo", line.optString("BatchNo"))
                    .put("ExpiryDate", line.optString("ExpiryDate")).put("GSTRate", Store.number(line.opt("IGSTRATE")));
            for (String field : new String[]{"Qty", "Rate", "Amount", "Pack", "Disc", "MRP", "CGST", "SGST", "IGST", "TotalAmount"}) {
                item.put(field, Store.number(line.opt(field)));
            }
            items.put(item.put("TaxableValue", Store.number(line.opt("TAXABLEVALUE"))));
        }
        bill.put("Items", items).put("Request", request);
        return Store.success(String.valueOf(bill.get("BillId")));
    }

    /** One bill for the detail and edit screens; also writes it as pdfs/<db>/abc.pdf. */
    private static JSONObject detail(StandInService service, JSONObject request) throws Exception {
        Store store = service.store;
        JSONObject bill = store.find("bills", "BillId", request.optString("billno"));
        if (bill == null) {
            return new JSONObject().put("Response", Store.status("Error", "No such bill"));
        }
        JSONObject company = store.object("company");
        boolean gst = !"BOS".equalsIgnoreCase(bill.optString("TaxType"));
        JSONArray lines = new JSONArray();
        JSONArray items = bill.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            double rate = item.optDouble("GSTRate", 0);
            lines.put(new JSONObject().put("ItemNo", item.optString("ItemNo")).put("ItemName", item.optString("ItemName"))
                    .put("ItemDetail", item.optString("ItemDetail")).put("Qty", item.optDouble("Qty", 0))
                    .put("Pack", item.optDouble("Pack", 1)).put("BAGS", item.optDouble("Pack", 1))
                    .put("Rate", item.optDouble("Rate", 0)).put("MRP", item.optDouble("MRP", 0))
                    .put("Amount", Store.money(item.optDouble("Amount", 0))).put("Disc", Store.money(item.optDouble("Disc", 0)))
                    .put("TAXABLEVALUE", item.optDouble("TaxableValue", 0))
                    .put("CGST", item.optDouble("CGST", 0)).put("SGST", item.optDouble("SGST", 0)).put("IGST", item.optDouble("IGST", 0))
                    .put("CGSTRATE", rate / 2).put("SGSTRATE", rate / 2).put("IGSTRATE", rate)
                    .put("TotalAmount", item.optDouble("TotalAmount", 0)));
        }
        String date = Store.format(Store.date(bill.getString("BillDate")), "dd-MM-yyyy");
        JSONObject master = new JSONObject().put("BillDetail", lines)
                .put("BillId", String.valueOf(bill.get("BillId"))).put("BillNo", bill.optString("BillNo"))
                .put("Kind", bill.getString("Kind")).put("Series", bill.optString("Series"))
                .put("BILL_TYPE", bill.optString("TaxType")).put("BillDate", date)
                .put("PartyId", bill.getString("PartyNo")).put("PartyName", bill.optString("PartyName"))
                .put("City", bill.optString("City")).put("STATE_ID", (int) Store.number(bill.opt("StateId")))
                .put("BY_TYPE", bill.optString("CashDebit"))
                .put("SubTotal", Store.money(bill.optDouble("SubTotal", 0)))
                .put("TOTALCGST", bill.optDouble("TotalCGST", 0)).put("TOTALSGST", bill.optDouble("TotalSGST", 0))
                .put("TOTALIGST", bill.optDouble("TotalIGST", 0)).put("TOTALGST", bill.optDouble("TotalGST", 0))
                .put("Discount", Store.money(bill.optDouble("Discount", 0)))
                .put("TotDiscPer", bill.optDouble("TotDiscPer", 0)).put("TotDiscRs", bill.optDouble("TotDiscRs", 0))
                .put("ROUNDOFF", Store.money(bill.optDouble("RoundOff", 0))).put("RoundOff", Store.money(bill.optDouble("RoundOff", 0)))
                .put("MAJURI", bill.optDouble("Majuri", 0)).put("Packing", Store.money(bill.optDouble("Majuri", 0)))
                .put("TotalDagina", bill.optDouble("TotalDagina", 0))
                .put("NetAmount", Store.money(bill.optDouble("NetAmount", 0)))
                .put("AmountInWords", words(Math.round(bill.optDouble("NetAmount", 0))) + " Only")
                .put("Transport", bill.optString("Transport")).put("AgentNo", bill.optString("AgentNo"))
                .put("VepariBillNo", bill.optString("VepariBillNo"))
                .put("LRNO", bill.optString("LRNO")).put("Lakhnar", bill.optString("NOTE")).put("NOTE", bill.optString("NOTE"))
                .put("Lakhavnar", bill.optString("CHECKEDBY")).put("CHECKEDBY", bill.optString("CHECKEDBY"))
                .put("Heading", company.optString("CompanyName")).put("Slogan", company.optString("CompanyAddress"))
                .put("BillType", gst ? "TAX INVOICE" : "BILL OF SUPPLY")
                .put("ShowDisc", "true").put("ShowPrevAmt", false)
                .put("ClosingBal", Store.money(balance(store, bill.getString("PartyNo"))));
        String db = request.optString("dbName", company.optString("DbName"));
        service.putFile("pdfs/" + db + "/abc.pdf", pdf(company, bill));
        return new JSONObject().put("Response", Store.success("")).put("BillMaster", master);
    }

    /** The bill as CreteBillFragmentMain reads it back for an edit (lower-case keys, text values). */
    private static JSONObject sellBillDetails(Store store, JSONObject request) throws JSONException {
        JSONObject bill = store.find("bills", "BillId", request.optString("billno"));
        if (bill == null) {
            return new JSONObject().put("Response", Store.status("Error", "No such bill"));
        }
        JSONArray list = new JSONArray();
        JSONArray items = bill.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            list.put(new JSONObject().put("itemname", item.optString("ItemName")).put("itemno", item.optString("ItemNo"))
                    .put("bags", text(item, "Pack")).put("qty", text(item, "Qty")).put("rate", text(item, "Rate"))
                    .put("amount", text(item, "Amount")).put("totalamount", text(item, "TotalAmount"))
                    .put("cgst", text(item, "CGST")).put("sgst", text(item, "SGST")).put("igst", text(item, "IGST"))
                    .put("igstrate", text(item, "GSTRate")).put("taxablevalue", text(item, "TaxableValue"))
                    .put("batchno", item.optString("BatchNo")).put("expirydate", item.optString("ExpiryDate")));
        }
        return new JSONObject().put("ItemList", list)
                .put("billdate", Store.format(Store.date(bill.getString("BillDate")), "dd-MMM-yyyy"))
                .put("subtotatal", text(bill, "SubTotal")).put("netamount", text(bill, "NetAmount"))
                .put("roundoff", text(bill, "RoundOff")).put("majuri", text(bill, "Majuri"))
                .put("totalcgst", text(bill, "TotalCGST")).put("totaldagina", text(bill, "TotalDagina"))
                .put("agentno", bill.optString("AgentNo")).put("lrno", bill.optString("LRNO")).put("note", bill.optString("NOTE"))
                .put("billtype", bill.optString("TaxType")).put("cashdebitpos", bill.optString("CashDebit"))
                .put("salepartyname", bill.optString("PartyName")).put("salepartycity", bill.optString("City"))
                .put("stateid", String.valueOf((int) Store.number(bill.opt("StateId"))));
    }

    /** Opening qty, incoming, outgoing and closing of each product, from the stored bills. */
    private static JSONObject itemStock(Store store, JSONObject request) throws JSONException {
        boolean all = !"false".equalsIgnoreCase(request.optString("all", "true"));
        Date from = all ? null : Store.date(request.optString("from"));
        Date to = all ? null : Store.date(request.optString("to"));
        String group = request.optString("groupId");
        String item = request.optString("item");
        JSONArray list = new JSONArray();
        for (JSONObject product : store.rows("products")) {
            JSONObject groupRow = store.find("itemgroups", "GroupId", product.optString("GroupId"));
            String groupName = groupRow == null ? "" : groupRow.optString("GroupName");
            if (!group.isEmpty() && !group.equals("0") && !group.equalsIgnoreCase("all") && !group.equals(product.optString("GroupId"))
                    && !group.equalsIgnoreCase(groupName)
                    || !item.isEmpty() && !item.equals("0") && !item.equalsIgnoreCase("all") && !item.equals(product.optString("ItemNo"))
                    && !item.equalsIgnoreCase(product.optString("ItemName"))) {
                continue;
            }
            double[] stock = stock(store, product, from, to);
            list.put(new JSONObject().put("ItemNo", product.optString("ItemNo")).put("ItemName", product.optString("ItemName"))
                    .put("ItemType", product.optString("ItemType"))
                    .put("ItemGroup", groupName)
                    .put("OpBal", Store.money(stock[0])).put("Incoming", Store.money(stock[1]))
                    .put("Outgoing", Store.money(stock[2])).put("CloseBal", Store.money(stock[3])));
        }
        return new JSONObject().put("Response", Store.success("")).put("Stock", list);
    }

    /** {opening, incoming, outgoing, closing} of a product over from..to (open bounds if null). */
    static double[] stock(Store store, JSONObject product, Date from, Date to) throws JSONException {
        double opening = Store.number(product.opt("opqty")), in = 0, out = 0;
        for (JSONObject bill : store.rows("bills")) {
            String kind = bill.getString("Kind");
            int sign = kind.equals("Purchase") || kind.equals("Sale Return") ? 1
                    : kind.equals("Sale") || kind.equals("Purchase Return") ? -1 : 0;
            Date date = Store.date(bill.optString("BillDate"));
            if (sign == 0 || date == null || to != null && date.after(to)) {
                continue;
            }
            JSONArray items = bill.getJSONArray("Items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.optString("ItemNo").equals(product.optString("ItemNo"))) {
                    double qty = item.optDouble("Qty", 0);
                    if (from != null && date.before(from)) {
                        opening += sign * qty;
                    } else if (sign > 0) {
                        in += qty;
                    } else {
                        out += qty;
                    }
                }
            }
        }
        return new double[]{opening, in, out, opening + in - out};
    }

    /** What the party owes on its debit sale bills, less its debit sale returns. */
    private static double balance(Store store, String partyNo) throws JSONException {
        JSONObject party = store.find("parties", "PartyNo", partyNo);
        double balance = party == null ? 0 : Store.number(party.opt("OPBal")) * ("Credit".equalsIgnoreCase(party.optString("CreditDebit")) ? -1 : 1);
        for (JSONObject bill : store.where("bills", "PartyNo", partyNo)) {
            if ("Debit".equals(bill.optString("CashDebit"))) {
                String kind = bill.getString("Kind");
                double net = bill.optDouble("NetAmount", 0);
                balance += kind.equals("Sale") || kind.equals("Purchase Return") ? net
                        : kind.equals("Purchase") || kind.equals("Sale Return") ? -net : 0;
            }
        }
        return balance;
    }

    private static byte[] pdf(JSONObject company, JSONObject bill) throws Exception {
        List<String[]> rows = new ArrayList<>();
        JSONArray items = bill.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            rows.add(new String[]{String.valueOf(i + 1), item.optString("ItemName"), text(item, "Qty"),
                    Store.money(item.optDouble("Rate", 0)), Store.money(item.optDouble("Disc", 0)),
                    Store.money(item.optDouble("TaxableValue", 0)), text(item, "GSTRate") + "%",
                    Store.money(item.optDouble("TotalAmount", 0))});
        }
        String[][] totals = {{"Sub Total", "SubTotal"}, {"CGST", "TotalCGST"}, {"SGST", "TotalSGST"}, {"IGST", "TotalIGST"},
                {"Majuri", "Majuri"}, {"Discount", "Discount"}, {"Round Off", "RoundOff"}, {"Net Amount", "NetAmount"}};
        for (String[] total : totals) {
            rows.add(new String[]{"", total[0], "", "", "", "", "", Store.money(bill.optDouble(total[1], 0))});
        }
        String title = company.optString("CompanyName") + "\n" + bill.getString("Kind") + " bill "
                + bill.optString("Series") + "-" + bill.optString("BillNo") + " (" + bill.optString("TaxType") + ", "
                + bill.optString("CashDebit") + ")  Date " + bill.optString("BillDate") + "\n"
                + bill.optString("PartyName") + ", " + bill.optString("City") + "\n"
                + words(Math.round(bill.optDouble("NetAmount", 0))) + " Only";
        return Pdf.table(title, new String[]{"Sr", "Item", "Qty", "Rate", "Disc", "Taxable", "GST", "Amount"}, rows);
    }

    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    /** Rupees in words, Indian style (lakh, crore). */
    static String words(long n) {
        if (n == 0) {
            return "Rupees Zero";
        }
        return ("Rupees " + spell(n)).trim();
    }

    private static String spell(long n) {
        if (n >= 10000000) {
            return spell(n / 10000000) + " Crore " + spell(n % 10000000);
        }
        if (n >= 100000) {
            return spell(n / 100000) + " Lakh " + spell(n % 100000);
        }
        if (n >= 1000) {
            return spell(n / 1000) + " Thousand " + spell(n % 1000);
        }
        if (n >= 100) {
            return spell(n / 100) + " Hundred " + spell(n % 100);
        }
        return n < 20 ? ONES[(int) n] : (TENS[(int) n / 10] + " " + ONES[(int) n % 10]).trim();
    }

    /** A number as the screens' parseDouble reads it. */
    private static String text(JSONObject row, String field) {
        return String.valueOf(row.optDouble(field, 0));
    }

    /** Whether the bill lies in the financial year starting 1 April of year (any if year is 0). */
    private static boolean inYear(JSONObject bill, int year) {
        Date date = Store.date(bill.optString("BillDate"));
        return year <= 0 || date == null || Store.finYear(date) == year;
    }
}
