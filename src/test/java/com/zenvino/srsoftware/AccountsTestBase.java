/*
 * Seeds the test service's store with bills and receipts in the shapes the app's screens read
 * back. It also answers the party-list request from the store's parties, and checks that an
 * activity wrote and shared a PDF. Seeding happens before signing in or opening a screen, and
 * every seeded row is dated today in dd/MM/yyyy. The PDF check waits for a complete file, then
 * expects the share as the activity's next started intent.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Helpers of the accounts tests: canonical bills and receipts, the city list, list and dropdown picks. */
public abstract class AccountsTestBase extends AppTestBase {

    /**
     * Formats the current date with the given pattern in the English locale.
     */
    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /** A bill in the shared canonical shape (as the bill screens store it), dated today, one item. */
    protected JSONObject bill(String kind, String partyNo, double subTotal, double gst, String cashDebit, String itemNo, double qty)
            throws JSONException {
        // Name, city and state are copied from the stored party row, so the bill agrees with that
        // party.
        JSONObject party = service.store.find("parties", "PartyNo", partyNo);
        // GST is split evenly into CGST and SGST with no IGST, and NetAmount is subTotal + gst.
        // The single line's rate is subTotal / qty; for example, 1000 over 20 gives 50. BillNo is
        // the store's next BillId as text.
        JSONObject bill = new JSONObject().put("Kind", kind).put("PartyNo", partyNo).put("PartyName", party.getString("PartyName"))
                .put("City", party.getString("City")).put("StateId", party.getString("State")).put("Series", "A")
                .put("BillNo", String.valueOf(service.store.nextId("bills", "BillId"))).put("BillDate", today("dd/MM/yyyy"))
                .put("CashDebit", cashDebit).put("SubTotal", subTotal).put("TotalCGST", gst / 2).put("TotalSGST", gst / 2)
                .put("TotalIGST", 0.0).put("TotalGST", gst).put("Discount", 0.0).put("RoundOff", 0.0).put("NetAmount", subTotal + gst)
                .put("Items", new JSONArray().put(new JSONObject().put("ItemNo", itemNo).put("ItemName", "item " + itemNo)
                        .put("Qty", qty).put("Rate", subTotal / qty).put("Amount", subTotal).put("GSTRate", 0.0)))
                .put("Request", new JSONObject());
        service.store.insert("bills", "BillId", bill);
        return bill;
    }

    /** A receipt or payment in the stand-in's table, as AddPaymentReceipt stores it, dated today. */
    protected void receipt(String kind, String partyNo, double amount, String by, String bankNo) throws JSONException {
        JSONObject party = service.store.find("parties", "PartyNo", partyNo);
        // When no bank row is found, BankName is stored empty, as for cash receipts passed with an
        // empty bank number.
        JSONObject bank = service.store.find("banks", "BankNo", bankNo);
        // The voucher number key is spelled VourcherNo, as the table keeps it, and the series is
        // always R.
        service.store.insert("receipts", "Id", new JSONObject().put("Kind", kind).put("PartyNo", partyNo)
                .put("PartyName", party.getString("PartyName")).put("Date", today("dd/MM/yyyy")).put("Amount", amount)
                .put("By", by).put("BankNo", bankNo).put("BankName", bank == null ? "" : bank.getString("BankName"))
                .put("Series", "R").put("VourcherNo", String.valueOf(service.store.nextId("receipts", "Id")))
                .put("RefNo", "").put("Narration", ""));
    }

    /**
     * GetPartyList (city → parties) belongs to the bill screens' part of the stand-in; these tests
     * answer it from the stand-in's parties themselves so that they do not depend on it.
     */
    protected void answerPartyList() {
        // A party is kept when its PartyType equals viewFor plus " Party", ignoring case, with
        // viewFor defaulting to Sale; viewFor Purchase keeps the Purchase Party rows.
        service.on("GetPartyList", request -> {
            // LinkedHashMap keeps cities in the order their first party appears in the store, so
            // the reply's city order follows the store.
            Map<String, JSONArray> cities = new LinkedHashMap<>();
            for (JSONObject party : service.store.rows("parties")) {
                if (party.getString("PartyType").equalsIgnoreCase(request.optString("viewFor", "Sale") + " Party")) {
                    if (!cities.containsKey(party.getString("City"))) {
                        cities.put(party.getString("City"), new JSONArray());
                    }
                    cities.get(party.getString("City")).put(new JSONObject().put("PartyId", party.getString("PartyNo"))
                            .put("PartyName", party.getString("PartyName")));
                }
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> city : cities.entrySet()) {
                list.put(new JSONObject().put("City", city.getKey()).put("Parties", city.getValue()));
            }
            // The reply carries a Success status and the city groups under PartyObj.
            return new JSONObject().put("Response", new JSONObject().put("Status", "Success")).put("PartyObj", list);
        });
    }

    static boolean pdf(File file) {
        try {
            // ISO-8859-1 maps every byte to one char, so binary PDF content reads without decoding
            // errors.
            String content = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
            // A file counts only if it starts with the header and, after trailing whitespace is
            // trimmed, ends with the end marker, so a half-written file fails and until keeps
            // waiting.
            return content.startsWith("%PDF") && content.trim().endsWith("%%EOF");
        } catch (java.io.IOException e) {
            // A missing or unreadable file counts as not written yet.
            return false;
        }
    }

    /** The activity shares a PDF file of the given name from its report folder. */
    protected void assertSharesPdf(Activity activity, String name) throws Exception {
        // The file is looked for in the external files folder named by
        // AppFunctions.ReportDirectory.
        File file = new File(activity.getExternalFilesDir(AppFunctions.ReportDirectory), name);
        until(name + " written as a PDF", () -> pdf(file));
        // One more settle lets the share that follows the write be recorded before the next
        // started intent is read.
        settle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The intent must be ACTION_SEND of type application/pdf with a stream extra.
        assertTrue("share intent " + share, share != null && Intent.ACTION_SEND.equals(share.getAction())
                && "application/pdf".equals(share.getType()) && share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }
}
