/*
 * Stand-in for the app's web service: the services of the accounts screens. Receipts and payments
 * are kept in the table "receipts"; ledgers, collections, pending bills, registers, stock, cash,
 * bank and pass books are computed from them and from the bills (canonical fields only).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Accounts {

    /** Modes of payment offered by the receipt and payment forms. */
    private static final String[] BY_TYPES = {"CASH", "CHEQUE", "NEFT", "RTGS", "NET BANKING"};
    private static final String[] LEDGER_KINDS = {"Sale", "Purchase", "Sale Return", "Purchase Return"};

    private Accounts() {
    }

    static void register(StandInService service) throws JSONException {
        Store store = service.store;

        service.on("GetLists", request -> {
            JSONArray parties = new JSONArray();
            for (JSONObject party : store.rows("parties")) {
                parties.put(new JSONObject().put("PartyName", party.optString("PartyName"))
                        .put("PartyId", party.optString("PartyNo"))
                        .put("StateId", (int) Store.number(party.opt("State"))));
            }
            JSONArray banks = new JSONArray();
            for (JSONObject bank : store.rows("banks")) {
                banks.put(new JSONObject().put("BankName", bank.optString("BankName")).put("BankId", bank.optString("BankNo")));
            }
            return new JSONObject().put("Parties", parties).put("BankList", banks)
                    .put("Series", new JSONArray(series(store))).put("ByType", StandInService.array((Object[]) BY_TYPES))
                    .put("TaxTypes", new JSONArray(store.table("taxtypes").toString()));
        });

        service.on("AddPaymentReceipt", request -> {
            JSONObject sent = request.getJSONObject("PRObj");
            String kind = sent.optString("TranscType").toLowerCase(Locale.ENGLISH);
            JSONObject party = store.find("parties", "PartyNo", sent.optString("PartyId"));
            Date date = Store.date(sent.optString("Date"));
            double amount = Store.number(sent.opt("Amount"));
            if (!kind.equals("receipt") && !kind.equals("payment")) {
                return Store.status("Error", "Unknown entry type.");
            }
            if (party == null || date == null || amount <= 0) {
                return Store.status("Error", party == null ? "Select a party." : date == null ? "Select a date." : "Enter an amount.");
            }
            JSONObject bank = store.find("banks", "BankNo", sent.optString("BankNo"));
            String series = sent.optString("Series");
            int voucher = 0;
            for (JSONObject row : store.where("receipts", "Kind", kind)) {
                if (row.optString("Series").equals(series)) {
                    voucher = Math.max(voucher, (int) Store.number(row.opt("VourcherNo")));
                }
            }
            JSONObject row = new JSONObject().put("Kind", kind).put("PartyNo", party.optString("PartyNo"))
                    .put("PartyName", party.optString("PartyName")).put("Date", Store.format(date, "dd/MM/yyyy"))
                    .put("Amount", amount).put("By", sent.optString("By").toUpperCase(Locale.ENGLISH))
                    .put("BankNo", bank == null ? "" : bank.optString("BankNo"))
                    .put("BankName", bank == null ? "" : bank.optString("BankName"))
                    .put("Series", series).put("VourcherNo", String.valueOf(voucher + 1))
                    .put("RefNo", sent.optString("RefNo")).put("Narration", sent.optString("Narration"));
            store.insert("receipts", "Id", row);
            return Store.success((kind.equals("receipt") ? "Receipt " : "Payment ") + series + "/" + (voucher + 1) + " saved.");
        });

        service.on("GetReceiptList", request -> new JSONObject().put("List", receiptList(store, "receipt", request)));
        service.on("GetPayemntList", request -> new JSONObject().put("List", receiptList(store, "payment", request)));

        service.on("DeletePaymentOrReceipt", request -> store.delete("receipts", "Id", request.optString("Id"))
                ? Store.success("Deleted.") : Store.status("Error", "No such entry."));

        service.on("GetPartyKhatavahi", request -> {
            JSONObject party = store.find("parties", "PartyNo", request.optString("partyid"));
            if (party == null) {
                return new JSONObject().put("lstKhatavahi", new JSONArray()).put("Response", Store.status("Error", "No such party."));
            }
            Date from = Store.date(request.optString("fromdate")), to = Store.date(request.optString("todate"));
            double opening = opening(party);
            List<JSONObject> debits = new ArrayList<>(), credits = new ArrayList<>();
            for (JSONObject entry : movements(store, party.optString("PartyNo"))) {
                Date date = (Date) entry.get("On");
                if (from != null && date.before(from)) {
                    opening += signed(entry);
                } else if (to == null || !date.after(to)) {
                    (entry.getBoolean("Debit") ? debits : credits).add(entry);
                }
            }
            JSONArray lines = new JSONArray();
            double balance = opening;
            if (opening != 0) {
                lines.put(new JSONObject().put("SrNo1", 0).put("SrNo2", 0).put("ByType1", "Opening")
                        .put("Remarks1", "Balance").put("DrAmt", Store.money(opening)).put("Status", "0")
                        .put("Balance", Store.money(balance)));
            }
            for (int i = 0; i < Math.max(debits.size(), credits.size()); i++) {
                JSONObject line = new JSONObject().put("SrNo1", 0).put("SrNo2", 0).put("Status", "0");
                if (i < debits.size()) {
                    JSONObject entry = debits.get(i);
                    balance += entry.getDouble("Amount");
                    line.put("SrNo1", i + 1).put("Date1", entry.getString("Date")).put("BillNo1", entry.getString("No"))
                            .put("ByType1", entry.getString("Type")).put("Remarks1", entry.getString("Remarks"))
                            .put("DrAmt", Store.money(entry.getDouble("Amount")));
                }
                if (i < credits.size()) {
                    JSONObject entry = credits.get(i);
                    balance -= entry.getDouble("Amount");
                    line.put("SrNo2", i + 1).put("Date2", entry.getString("Date")).put("BillNo2", entry.getString("No"))
                            .put("ByType2", entry.getString("Type")).put("Remarks2", entry.getString("Remarks"))
                            .put("BankName", entry.optString("Bank", "null")).put("ByPerson", "null")
                            .put("CrAmt", Store.money(entry.getDouble("Amount")));
                }
                lines.put(line.put("Balance", Store.money(balance)));
            }
            return new JSONObject().put("lstKhatavahi", lines).put("Response", Store.success(Store.money(balance)));
        });

        service.on("GetPartyCollection", request -> {
            Date asOf = Store.date(request.optString("date"));
            boolean zero = request.optBoolean("includeZero", false);
            String type = request.optString("PartyType", "Sale Party");
            JSONArray list = new JSONArray();
            for (JSONObject party : parties(store, type, request.optString("partycity"), "All")) {
                double balance = balance(store, party, asOf);
                double due = type.toLowerCase(Locale.ENGLISH).startsWith("purchase") ? -balance : balance;
                if (zero || Math.abs(due) >= 0.005) {
                    String mobile = party.optString("Mobile");
                    list.put(new JSONObject().put("PartyId", party.optString("PartyNo")).put("PartyName", party.optString("PartyName"))
                            .put("ContactNo", mobile.isEmpty() ? "0" : mobile).put("Collection", Store.money(due)));
                }
            }
            return new JSONObject().put("ColectionList", list).put("Response", Store.success(list.length() + " parties"));
        });

        service.on("GetPartyPendingBills", request -> {
            Date asOf = Store.date(request.optString("date"));
            String type = request.optString("PartyType", "Sale Party");
            boolean purchase = type.toLowerCase(Locale.ENGLISH).startsWith("purchase");
            JSONArray list = new JSONArray();
            for (JSONObject party : parties(store, type, request.optString("city"), request.optString("partyid"))) {
                JSONArray bills = pending(store, party.optString("PartyNo"), purchase, asOf);
                if (bills.length() > 0) {
                    list.put(new JSONObject().put("PartyName", party.optString("PartyName"))
                            .put("PartyCity", party.optString("City")).put("Bills", bills));
                }
            }
            return new JSONObject().put("Parties", list).put("Response", Store.success(list.length() + " parties"));
        });

        service.on("GETSaleRegister", "GetSaleRegisterResult", request -> {
            String kind = request.optString("ByType", "Sale");
            String taxType = request.optString("TaxType", "TAX");
            List<String[]> rows = new ArrayList<>();
            JSONArray bills = new JSONArray();
            double total = 0;
            for (JSONObject bill : bills(store, kind, request.optString("fromDate"), request.optString("toDate"),
                    request.optString("City"), request.optString("PartyName"))) {
                boolean taxed = Store.number(bill.opt("TotalGST")) > 0;
                boolean wanted = taxType.equalsIgnoreCase("BOS") ? !taxed : taxed;
                String cashDebit = request.optString("CashDebit", "All");
                String series = request.optString("Series", "All");
                if (wanted && (cashDebit.isEmpty() || cashDebit.equalsIgnoreCase("All") || cashDebit.equalsIgnoreCase(bill.optString("CashDebit")))
                        && (series.isEmpty() || series.equalsIgnoreCase("All") || series.equalsIgnoreCase(bill.optString("Series")))) {
                    bills.put(new JSONObject().put("BillId", bill.opt("BillId")).put("BillNo", billNo(bill))
                            .put("BillDate", bill.optString("BillDate")).put("PartyName", bill.optString("PartyName"))
                            .put("SubTotal", Store.money(Store.number(bill.opt("SubTotal"))))
                            .put("TotalGST", Store.money(Store.number(bill.opt("TotalGST"))))
                            .put("NetAmount", Store.money(Store.number(bill.opt("NetAmount")))));
                    rows.add(new String[]{billNo(bill), bill.optString("BillDate"), bill.optString("PartyName"), bill.optString("City"),
                            Store.money(Store.number(bill.opt("SubTotal"))), Store.money(Store.number(bill.opt("TotalGST"))),
                            Store.money(Store.number(bill.opt("NetAmount")))});
                    total += Store.number(bill.opt("NetAmount"));
                }
            }
            rows.add(new String[]{"", "", "Total", "", "", "", Store.money(total)});
            service.putFile("pdfs/" + db(store, request) + "/AllBills.pdf", Pdf.table(kind + " Register (" + taxType + ")",
                    new String[]{"Bill No", "Date", "Party", "City", "Sub Total", "GST", "Net Amount"}, rows));
            return new JSONObject().put("Bills", bills).put("Response", Store.success(Store.money(total)));
        });

        service.on("GetTotalSale", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject bill : bills(store, request.optString("type", "Sale"), request.optString("datefrom"),
                    request.optString("dateto"), request.optString("partycity"), request.optString("partyid"))) {
                list.put(new JSONObject().put("BillNo", billNo(bill)).put("BillDate", bill.optString("BillDate"))
                        .put("PartyName", bill.optString("PartyName")).put("PartyCity", bill.optString("City"))
                        .put("SubTotal", Store.money(Store.number(bill.opt("SubTotal"))))
                        .put("Disc", Store.money(Store.number(bill.opt("Discount"))))
                        .put("NetAmount", Store.money(Store.number(bill.opt("NetAmount")))));
            }
            return new JSONObject().put("TotalSaleList", list).put("Response", Store.success(list.length() + " bills"));
        });

        service.on("ItemGroups", "ItemGroupListResult", request -> {
            JSONArray items = new JSONArray();
            for (JSONObject group : store.rows("itemgroups")) {
                items.put(new JSONObject().put("GroupId", group.optString("GroupId")).put("GroupName", group.optString("GroupName")));
            }
            return new JSONObject().put("Items", items);
        });

        service.on("GetStockRegister", "GetStockResult", request -> {
            String group = request.optString("GroupId", "All");
            String show = request.optString("Show", "Unit");
            // A summary (as StocRegisterDetail shows one) gives each item's closing stock only.
            boolean summary = request.optBoolean("summary");
            Date from = Store.date(request.optString("FromDate")), to = Store.date(request.optString("ToDate"));
            List<String[]> rows = new ArrayList<>();
            JSONArray stock = new JSONArray();
            for (JSONObject product : store.rows("products")) {
                if (!group.isEmpty() && !group.equalsIgnoreCase("All") && !group.equals(product.optString("GroupId"))) {
                    continue;
                }
                double[] moves = stock(store, product.optString("ItemNo"), from, to);
                double opening = Store.number(product.opt("opqty")) + moves[0];
                double closing = opening + moves[1] - moves[2];
                double factor = show.equalsIgnoreCase("Rate") ? Store.number(product.opt("PurRate"))
                        : show.equalsIgnoreCase("UnitPack") ? 1 / Math.max(1, Store.number(product.opt("packof"))) : 1;
                String[] row = {groupName(store, product.optString("GroupId")), product.optString("ItemName"),
                        Store.money(opening * factor), Store.money(moves[1] * factor), Store.money(moves[2] * factor), Store.money(closing * factor)};
                rows.add(summary ? new String[]{row[0], row[1], row[5]} : row);
                JSONObject line = new JSONObject().put("ItemGroup", row[0]).put("ItemName", row[1]).put("CloseBal", row[5]);
                stock.put(summary ? line : line.put("OpBal", row[2]).put("Incoming", row[3]).put("Outgoing", row[4]));
            }
            if (rows.isEmpty()) {
                return new JSONObject().put("Stock", stock).put("Response", Store.status("Error", "No items in this group."));
            }
            service.putFile("pdfs/" + db(store, request) + "/stockregister_" + show + ".pdf", Pdf.table(
                    (summary ? "Stock Summary (" : "Stock Register (") + show + ")", summary ? new String[]{"Group", "Item", "Closing"}
                    : new String[]{"Group", "Item", "Opening", "Incoming", "Outgoing", "Closing"}, rows));
            return new JSONObject().put("Stock", stock).put("Response", Store.success(rows.size() + " items"));
        });

        service.on("CashBookEntries", request -> {
            Date date = Store.date(request.optString("date"));
            double opening = 0;
            List<String[]> in = new ArrayList<>(), out = new ArrayList<>();
            for (JSONObject entry : cash(store)) {
                Date on = (Date) entry.get("On");
                if (date != null && on.before(date)) {
                    opening += entry.getBoolean("Debit") ? entry.getDouble("Amount") : -entry.getDouble("Amount");
                } else if (date == null || on.equals(date)) {
                    (entry.getBoolean("Debit") ? in : out).add(new String[]{entry.getString("Type"), Store.money(entry.getDouble("Amount"))});
                }
            }
            in.add(0, new String[]{"Opening", Store.money(opening)});
            JSONArray items = new JSONArray();
            for (int i = 0; i < Math.max(in.size(), out.size()); i++) {
                items.put(new JSONObject().put("perticulars1", i < in.size() ? in.get(i)[0] : JSONObject.NULL)
                        .put("dr_amt", i < in.size() ? in.get(i)[1] : "")
                        .put("perticulars2", i < out.size() ? out.get(i)[0] : JSONObject.NULL)
                        .put("cr_amt", i < out.size() ? out.get(i)[1] : ""));
            }
            return new JSONObject().put("Items", items);
        });

        service.on("BankList", request -> {
            JSONArray items = new JSONArray();
            for (JSONObject bank : store.rows("banks")) {
                items.put(new JSONObject().put("BankName", bank.optString("BankName")).put("BankId", bank.optString("BankNo")));
            }
            return new JSONObject().put("Items", items);
        });

        service.on("BankBookEntries", request -> {
            Date from = Store.date(request.optString("sdate")), to = Store.date(request.optString("edate"));
            double balance = 0;
            JSONArray items = new JSONArray();
            List<JSONObject> entries = new ArrayList<>();
            for (JSONObject row : store.where("receipts", "BankNo", request.optString("bankid"))) {
                entries.add(row);
            }
            entries.sort(Comparator.comparing(row -> Store.date(row.optString("Date"))));
            for (JSONObject row : entries) {
                Date on = Store.date(row.optString("Date"));
                double amount = Store.number(row.opt("Amount"));
                boolean deposit = row.optString("Kind").equals("receipt");
                if (from != null && on.before(from)) {
                    balance += deposit ? amount : -amount;
                } else if (to == null || !on.after(to)) {
                    if (items.length() == 0 && balance != 0) {
                        items.put(new JSONObject().put("Perticular", "Opening").put("Date", Store.format(from, "dd/MM/yyyy"))
                                .put("dr_amt", "").put("cr_amt", "").put("balance", Store.money(balance)));
                    }
                    balance += deposit ? amount : -amount;
                    items.put(new JSONObject().put("Perticular", row.optString("PartyName") + " " + row.optString("By") + " " + row.optString("RefNo"))
                            .put("Date", row.optString("Date")).put("dr_amt", deposit ? Store.money(amount) : "")
                            .put("cr_amt", deposit ? "" : Store.money(amount)).put("balance", Store.money(balance)));
                }
            }
            return new JSONObject().put("Items", items);
        });

        service.on("GetPassbook", "GetPassbokResult", request -> {
            Date from = Store.date(request.optString("sdate")), to = Store.date(request.optString("edate"));
            String partyNo = request.optString("partyno", "All");
            List<String[]> rows = new ArrayList<>();
            for (JSONObject party : store.rows("parties")) {
                if (!partyNo.isEmpty() && !partyNo.equalsIgnoreCase("All") && !partyNo.equals(party.optString("PartyNo"))) {
                    continue;
                }
                double balance = opening(party);
                List<String[]> lines = new ArrayList<>();
                for (JSONObject entry : movements(store, party.optString("PartyNo"))) {
                    Date on = (Date) entry.get("On");
                    if (from != null && on.before(from)) {
                        balance += signed(entry);
                    } else if (to == null || !on.after(to)) {
                        balance += signed(entry);
                        boolean debit = entry.getBoolean("Debit");
                        lines.add(new String[]{party.optString("PartyName"), entry.getString("Date"), entry.getString("Type") + " " + entry.getString("No"),
                                debit ? Store.money(entry.getDouble("Amount")) : "", debit ? "" : Store.money(entry.getDouble("Amount")), Store.money(balance)});
                    }
                }
                rows.addAll(lines);
            }
            if (rows.isEmpty()) {
                return Store.status("Error", "No entries for this party and period.");
            }
            service.putFile("pdfs/passbook.pdf", Pdf.table("Pass Book " + Store.format(from, "dd/MM/yyyy") + " - " + Store.format(to, "dd/MM/yyyy"),
                    new String[]{"Party", "Date", "Particulars", "Debit", "Credit", "Balance"}, rows));
            return new JSONObject().put("r", Store.success(rows.size() + " entries"));
        });
    }

    /** Receipts or payments of the financial year "year" (all years without one), oldest first. */
    private static JSONArray receiptList(Store store, String kind, JSONObject request) throws JSONException {
        String partyNo = request.optString("PartyNo", "All");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.where("receipts", "Kind", kind)) {
            if ((partyNo.isEmpty() || partyNo.equalsIgnoreCase("All") || partyNo.equals(row.optString("PartyNo")))
                    && inYear(Store.date(row.optString("Date")), request.optInt("year", 0))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> Store.date(row.optString("Date"))));
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            list.put(new JSONObject().put("Id", String.valueOf(row.opt("Id"))).put("TranscType", kind.equals("receipt") ? "Receipt" : "Payment")
                    .put("Amount", row.optDouble("Amount", 0)).put("BankNo", row.optString("BankNo")).put("BankName", row.optString("BankName"))
                    .put("By", row.optString("By")).put("Date", row.optString("Date")).put("PartyId", row.optString("PartyNo"))
                    .put("PartyName", row.optString("PartyName")).put("RefNo", row.optString("RefNo"))
                    .put("Series", row.optString("Series")).put("VourcherNo", row.optString("VourcherNo")));
        }
        return list;
    }

    /** Voucher series: those of the series table, of the bills and of the receipts. */
    private static List<String> series(Store store) throws JSONException {
        Set<String> names = new LinkedHashSet<>();
        for (String source : new String[]{"series", "bills", "receipts"}) {
            for (JSONObject row : store.rows(source)) {
                if (!row.optString("Series").isEmpty()) {
                    names.add(row.optString("Series"));
                }
            }
        }
        return new ArrayList<>(names);
    }

    /**
     * A party's bills, receipts and payments, oldest first, each as {On, Date, Debit, Amount, No, Type,
     * Remarks, Bank}. Sales, purchase returns and payments are debits; purchases, sale returns and
     * receipts are credits. A cash bill is settled at once by a cash entry on the other side.
     */
    private static List<JSONObject> movements(Store store, String partyNo) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject bill : store.where("bills", "PartyNo", partyNo)) {
            String kind = bill.optString("Kind");
            Date on = Store.date(bill.optString("BillDate"));
            if (!ledgerKind(kind) || on == null) {
                continue;
            }
            boolean debit = kind.equals("Sale") || kind.equals("Purchase Return");
            double amount = Store.number(bill.opt("NetAmount"));
            entries.add(entry(on, debit, amount, billNo(bill), kind, bill.optString("CashDebit")));
            if (bill.optString("CashDebit").equalsIgnoreCase("Cash")) {
                entries.add(entry(on, !debit, amount, billNo(bill), "CASH", kind + " bill paid"));
            }
        }
        for (JSONObject row : store.where("receipts", "PartyNo", partyNo)) {
            Date on = Store.date(row.optString("Date"));
            JSONObject entry = entry(on, row.optString("Kind").equals("payment"), Store.number(row.opt("Amount")),
                    row.optString("Series") + "/" + row.optString("VourcherNo"), row.optString("By"), row.optString("Narration"));
            entries.add(row.optString("BankName").isEmpty() ? entry : entry.put("Bank", row.optString("BankName")));
        }
        entries.sort(Comparator.comparing(entry -> (Date) entry.opt("On")));
        return entries;
    }

    private static JSONObject entry(Date on, boolean debit, double amount, String no, String type, String remarks) throws JSONException {
        return new JSONObject().put("On", on).put("Date", Store.format(on, "dd/MM/yyyy")).put("Debit", debit)
                .put("Amount", amount).put("No", no).put("Type", type).put("Remarks", remarks);
    }

    private static double signed(JSONObject entry) throws JSONException {
        return entry.getBoolean("Debit") ? entry.getDouble("Amount") : -entry.getDouble("Amount");
    }

    private static double opening(JSONObject party) {
        double amount = Store.number(party.opt("OPBal"));
        return party.optString("CreditDebit").equalsIgnoreCase("Credit") ? -amount : amount;
    }

    /** Debit less credit of a party up to and including the date (all entries without one). */
    private static double balance(Store store, JSONObject party, Date asOf) throws JSONException {
        double balance = opening(party);
        for (JSONObject entry : movements(store, party.optString("PartyNo"))) {
            if (asOf == null || !((Date) entry.get("On")).after(asOf)) {
                balance += signed(entry);
            }
        }
        return balance;
    }

    /**
     * A party's debit bills (sales) or purchase bills up to the date, less what was received or paid
     * against them: receipts, payments and returns settle the oldest bills first.
     */
    private static JSONArray pending(Store store, String partyNo, boolean purchase, Date asOf) throws JSONException {
        List<JSONObject> bills = new ArrayList<>();
        double settled = 0;
        for (JSONObject bill : store.where("bills", "PartyNo", partyNo)) {
            Date on = Store.date(bill.optString("BillDate"));
            if (on == null || (asOf != null && on.after(asOf)) || bill.optString("CashDebit").equalsIgnoreCase("Cash")) {
                continue;
            }
            if (bill.optString("Kind").equals(purchase ? "Purchase" : "Sale")) {
                bills.add(bill);
            } else if (bill.optString("Kind").equals(purchase ? "Purchase Return" : "Sale Return")) {
                settled += Store.number(bill.opt("NetAmount"));
            }
        }
        for (JSONObject row : store.where("receipts", "Kind", purchase ? "payment" : "receipt")) {
            Date on = Store.date(row.optString("Date"));
            if (row.optString("PartyNo").equals(partyNo) && (asOf == null || !on.after(asOf))) {
                settled += Store.number(row.opt("Amount"));
            }
        }
        bills.sort(Comparator.comparing(bill -> Store.date(bill.optString("BillDate"))));
        Date today = asOf == null ? new Date() : asOf;
        JSONArray list = new JSONArray();
        for (JSONObject bill : bills) {
            double amount = Store.number(bill.opt("NetAmount"));
            double paid = Math.min(amount, settled);
            settled -= paid;
            if (amount - paid >= 0.005) {
                long days = (today.getTime() - Store.date(bill.optString("BillDate")).getTime()) / 86400000L;
                list.put(new JSONObject().put("BillNo", billNo(bill)).put("BillDate", bill.optString("BillDate"))
                        .put("Days", String.valueOf(Math.max(0, days))).put("OrignalAmount", Store.money(amount))
                        .put("NetAmount", Store.money(amount - paid)));
            }
        }
        return list;
    }

    /** Parties of a type ("Sale Party"/"Purchase Party") in a city and with a number; "All" or "" matches any. */
    private static List<JSONObject> parties(Store store, String type, String city, String partyNo) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject party : store.rows("parties")) {
            if ((type.isEmpty() || type.equalsIgnoreCase(party.optString("PartyType")))
                    && (city.isEmpty() || city.equalsIgnoreCase("All") || city.equalsIgnoreCase(party.optString("City")))
                    && (partyNo.isEmpty() || partyNo.equalsIgnoreCase("All") || partyNo.equals(party.optString("PartyNo")))) {
                found.add(party);
            }
        }
        return found;
    }

    /** Bills of one kind within the dates, city and party ("All", "" or an unreadable date match any), by date. */
    private static List<JSONObject> bills(Store store, String kind, String from, String to, String city, String partyNo) throws JSONException {
        Date start = Store.date(from), end = Store.date(to);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject bill : store.where("bills", "Kind", kind)) {
            Date on = Store.date(bill.optString("BillDate"));
            if (on != null && (start == null || !on.before(start)) && (end == null || !on.after(end))
                    && (city.isEmpty() || city.equalsIgnoreCase("All") || city.equalsIgnoreCase(bill.optString("City")))
                    && (partyNo.isEmpty() || partyNo.equalsIgnoreCase("All") || partyNo.equals(bill.optString("PartyNo")))) {
                found.add(bill);
            }
        }
        found.sort(Comparator.comparing(bill -> Store.date(bill.optString("BillDate"))));
        return found;
    }

    /** Quantity of an item {in before "from", in within, out within}: purchases and sale returns come in, sales and purchase returns go out. */
    private static double[] stock(Store store, String itemNo, Date from, Date to) throws JSONException {
        double[] moves = new double[3];
        for (JSONObject bill : store.rows("bills")) {
            String kind = bill.optString("Kind");
            Date on = Store.date(bill.optString("BillDate"));
            JSONArray items = bill.optJSONArray("Items");
            if (!ledgerKind(kind) || on == null || items == null || (to != null && on.after(to))) {
                continue;
            }
            int sign = kind.equals("Purchase") || kind.equals("Sale Return") ? 1 : -1;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.optString("ItemNo").equals(itemNo)) {
                    double qty = Store.number(item.opt("Qty"));
                    if (from != null && on.before(from)) {
                        moves[0] += sign * qty;
                    } else {
                        moves[sign > 0 ? 1 : 2] += qty;
                    }
                }
            }
        }
        return moves;
    }

    /** Cash entries of all days: cash receipts and cash bills of sale (in), cash payments and cash purchase bills (out). */
    private static List<JSONObject> cash(Store store) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject row : store.where("receipts", "By", "CASH")) {
            boolean in = row.optString("Kind").equals("receipt");
            entries.add(entry(Store.date(row.optString("Date")), in, Store.number(row.opt("Amount")), row.optString("VourcherNo"),
                    (in ? "Receipt " : "Payment ") + row.optString("Series") + "/" + row.optString("VourcherNo") + " " + row.optString("PartyName"), ""));
        }
        for (JSONObject bill : store.where("bills", "CashDebit", "Cash")) {
            String kind = bill.optString("Kind");
            Date on = Store.date(bill.optString("BillDate"));
            if (ledgerKind(kind) && on != null) {
                boolean in = kind.equals("Sale") || kind.equals("Purchase Return");
                entries.add(entry(on, in, Store.number(bill.opt("NetAmount")), billNo(bill), kind + " " + billNo(bill) + " " + bill.optString("PartyName"), ""));
            }
        }
        return entries;
    }

    private static boolean ledgerKind(String kind) {
        for (String known : LEDGER_KINDS) {
            if (known.equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private static String billNo(JSONObject bill) {
        String series = bill.optString("Series");
        return series.isEmpty() ? bill.optString("BillNo") : series + "/" + bill.optString("BillNo");
    }

    private static String groupName(Store store, String groupId) throws JSONException {
        JSONObject group = store.find("itemgroups", "GroupId", groupId);
        return group == null ? "" : group.optString("GroupName");
    }

    private static String db(Store store, JSONObject request) throws JSONException {
        String name = request.optString("dbName");
        return name.isEmpty() ? store.object("company").optString("DbName") : name;
    }

    private static boolean inYear(Date date, int year) {
        return year <= 0 || Store.finYear(date) == year;
    }
}
