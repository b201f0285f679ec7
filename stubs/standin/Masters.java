/*
 * Stand-in for the app's web service: the services of the masters screens
 * (parties, products, product groups and companies, transports).
 * Records are kept in the shape the forms send them: a party as AddParty's "Party" object,
 * a product as AddNewProduct's "product" object, a transport as AddNewTransport's "transport" object.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Masters {

    static final String[] PARTY_FIELDS = {"PartyNo", "PartyType", "PartyName", "LegalName", "Address", "City", "PinCode",
            "State", "Mobile", "Landline", "EmailId", "VATTIN", "Disc", "RegisterType", "GSTIN", "Gst_Reg_Date", "PAN",
            "SalepartyGuj", "SalepartyCityGuj", "OPBal", "CreditDebit", "BankAccNo", "IFSCode", "CreditLimitAmount",
            "CreditLimitDays", "Password", "Party_Rate_Type"};
    static final String[] PRODUCT_FIELDS = {"ItemNo", "ItemName", "GroupId", "CompanyId", "ItemType", "Unit", "SaleRate",
            "PurRate", "GSTRate", "RateType", "HSNCode", "mrp", "packof", "minqty", "opqty", "opamt", "minsrate", "maxsrate",
            "cessper", "cesspcs", "barcode", "nameGuj", "discountper", "itemcode", "itemalias", "wsrate"};
    static final String[] TRANSPORT_FIELDS = {"tr_name", "tr_cono", "tr_add", "owener_name", "tr_name_guj", "tr_id"};
    static final String[] UNITS = {"PCS", "KG", "GM", "LTR", "BAG", "BOX", "DOZ", "MTR"};

    private Masters() {
    }

    static void register(StandInService service) throws JSONException {
        Store store = service.store;

        service.on("GetListOfParties", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject party : sorted(store.rows("parties"), "PartyName")) {
                JSONObject row = texts(party, PARTY_FIELDS);
                // The list screen hands this date to the edit form, which reads it as dd/MM/yyyy.
                row.put("Gst_Reg_Date", Store.format(Store.date(party.optString("Gst_Reg_Date")), "dd/MM/yyyy"));
                list.put(row);
            }
            return Store.success("").put("List", list);
        });
        service.on("GetNewPartyIntialValues", request -> {
            JSONArray states = new JSONArray();
            for (JSONObject state : store.rows("states")) {
                states.put(new JSONObject().put("StateId", state.getString("StateId")).put("StateName", state.getString("StateName")));
            }
            return Store.success("")
                    .put("CreditDebit", StandInService.array("Credit", "Debit"))
                    .put("RegisterType", StandInService.array("Regular", "Composition", "Unregistered"))
                    .put("PartyStates", states);
        });
        service.on("AddParty", request -> {
            JSONObject party = request.getJSONObject("Party");
            String name = party.optString("PartyName").trim();
            if (name.isEmpty()) {
                return Store.status("Error", "Party name is required.");
            }
            if (taken(store, "parties", "PartyName", name, "PartyNo", party.optString("PartyNo"))) {
                return Store.status("Error", "A party named " + name + " already exists.");
            }
            if (store.find("states", "StateId", party.optString("State")) == null) {
                return Store.status("Error", "Choose the party's state.");
            }
            // The form sends this date as yyyy-MM-dd or, on an update not re-picked, as dd-MMM-yyyy.
            Date regDate = Store.date(party.optString("Gst_Reg_Date"));
            JSONObject stored = store.find("parties", "PartyNo", party.optString("PartyNo", "-"));
            if (regDate != null) {
                party.put("Gst_Reg_Date", Store.format(regDate, "yyyy-MM-dd"));
            } else {
                party.put("Gst_Reg_Date", stored == null ? "" : stored.optString("Gst_Reg_Date"));
            }
            String city = party.optString("City").trim().toUpperCase(Locale.ENGLISH);
            party.put("City", city);
            if (!city.isEmpty() && store.find("cities", "CityName", city) == null) {
                store.table("cities").put(new JSONObject().put("CityName", city).put("StateId", party.getString("State")));
            }
            if (stored == null) {
                party.put("PartyNo", String.valueOf(store.insert("parties", "PartyNo", texts(party, PARTY_FIELDS))));
                return Store.success("Party " + name + " added.");
            }
            Store.merge(stored, texts(party, PARTY_FIELDS));
            return Store.success("Party " + name + " updated.");
        });

        service.on("GetListOfProducts", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject product : sorted(store.rows("products"), "ItemName")) {
                JSONObject row = texts(product, PRODUCT_FIELDS);
                row.put("ratetype", row.getString("RateType"));
                row.put("showitem", product.optBoolean("showitem", true));
                row.put("inventorycount", product.optBoolean("inventorycount", true));
                list.put(row);
            }
            return Store.success("").put("List", list);
        });
        service.on("GetProductInitialsValue", request -> {
            JSONArray companies = new JSONArray();
            for (JSONObject company : store.rows("itemcompanies")) {
                companies.put(new JSONObject().put("CompanyId", company.getString("CompanyId")).put("CompanyName", company.getString("CompanyName")));
            }
            JSONArray groups = new JSONArray();
            for (JSONObject group : store.rows("itemgroups")) {
                groups.put(new JSONObject().put("GroupId", group.getString("GroupId")).put("GroupName", group.getString("GroupName")));
            }
            List<String> units = new ArrayList<>(Arrays.asList(UNITS));
            for (JSONObject product : store.rows("products")) {
                if (!units.contains(product.optString("Unit")) && !product.optString("Unit").isEmpty()) {
                    units.add(product.optString("Unit"));
                }
            }
            // The form selects the rate type by position: 0 for a 0.00 GST rate, 2 for any other.
            return Store.success("")
                    .put("ItemCompanies", companies)
                    .put("ItemGroups", groups)
                    .put("ItemUnits", new JSONArray(units))
                    .put("ProductTypes", StandInService.array("Goods", "Services"))
                    .put("ReateType", StandInService.array("None", "Inclusive", "Exclusive"));
        });
        service.on("AddNewProduct", request -> {
            JSONObject product = request.getJSONObject("product");
            String name = product.optString("ItemName").trim();
            if (name.isEmpty()) {
                return Store.status("Error", "Product name is required.");
            }
            if (taken(store, "products", "ItemName", name, "ItemNo", product.optString("ItemNo"))) {
                return Store.status("Error", "A product named " + name + " already exists.");
            }
            if (store.find("itemgroups", "GroupId", product.optString("GroupId")) == null
                    || store.find("itemcompanies", "CompanyId", product.optString("CompanyId")) == null) {
                return Store.status("Error", "Choose the product's group and company.");
            }
            JSONObject row = texts(product, PRODUCT_FIELDS);
            row.put("inventorycount", product.optBoolean("inventorycount", true));
            row.put("showitem", product.optBoolean("showitem", true));
            JSONObject stored = store.find("products", "ItemNo", product.optString("ItemNo", "-"));
            if (stored == null) {
                row.put("ItemNo", String.valueOf(store.insert("products", "ItemNo", row)));
                return Store.success("Product " + name + " added.");
            }
            Store.merge(stored, row);
            return Store.success("Product " + name + " updated.");
        });

        service.on("GetItemGroups", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject group : sorted(store.rows("itemgroups"), "GroupName")) {
                list.put(new JSONObject().put("groupid", group.getString("GroupId"))
                        .put("groupname", group.getString("GroupName"))
                        .put("description", group.optString("description"))
                        .put("showgroup", group.optBoolean("showgroup", true)));
            }
            return Store.success("").put("List", list);
        });
        service.on("AddNewItemGroup", request -> {
            JSONObject group = request.getJSONObject("itemgroupmaster");
            return save(store, "itemgroups", "GroupId", "GroupName", group.optString("groupid"), group.optString("groupname"),
                    group.optString("description"), group.optBoolean("showgroup"), "showgroup", "Product group");
        });

        service.on("GetItemCompanies", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject company : sorted(store.rows("itemcompanies"), "CompanyName")) {
                list.put(new JSONObject().put("companyid", company.getString("CompanyId"))
                        .put("companyname", company.getString("CompanyName"))
                        .put("description", company.optString("description"))
                        .put("showcompany", company.optBoolean("showcompany", true)));
            }
            return Store.success("").put("List", list);
        });
        service.on("AddNewCompany", request -> {
            JSONObject company = request.getJSONObject("itemcompanymaster");
            return save(store, "itemcompanies", "CompanyId", "CompanyName", company.optString("companyid"), company.optString("companyname"),
                    company.optString("description"), company.optBoolean("showcompany"), "showcompany", "Product company");
        });

        service.on("GetTransportList", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject transport : sorted(store.rows("transports"), "tr_name")) {
                list.put(texts(transport, TRANSPORT_FIELDS).put("tr_no", transport.getInt("tr_no")));
            }
            return new JSONObject().put("Response", Store.success("")).put("List", list);
        });
        service.on("AddNewTransport", request -> {
            JSONObject transport = texts(request.getJSONObject("transport"), TRANSPORT_FIELDS);
            String name = transport.getString("tr_name").trim();
            if (name.isEmpty()) {
                return Store.status("Error", "Transport name is required.");
            }
            String no = request.getJSONObject("transport").optString("tr_no", "-1");
            if (taken(store, "transports", "tr_name", name, "tr_no", no)) {
                return Store.status("Error", "A transport named " + name + " already exists.");
            }
            JSONObject stored = store.find("transports", "tr_no", no);
            if (stored == null) {
                transport.put("tr_no", String.valueOf(store.insert("transports", "tr_no", transport)));
                return Store.success("Transport " + name + " added.");
            }
            Store.merge(stored, transport);
            return Store.success("Transport " + name + " updated.");
        });
    }

    /** Adds or updates a product group or company, kept as {idField, nameField, description, showField}. */
    private static JSONObject save(Store store, String table, String idField, String nameField, String id, String name,
                                   String description, boolean show, String showField, String what) throws JSONException {
        name = name.trim();
        if (name.isEmpty()) {
            return Store.status("Error", what + " name is required.");
        }
        if (taken(store, table, nameField, name, idField, id)) {
            return Store.status("Error", what + " " + name + " already exists.");
        }
        JSONObject row = new JSONObject().put(nameField, name).put("description", description).put(showField, show);
        JSONObject stored = id.isEmpty() ? null : store.find(table, idField, id);
        if (stored == null) {
            row.put(idField, String.valueOf(store.insert(table, idField, row)));
            return Store.success(what + " " + name + " added.");
        }
        Store.merge(stored, row);
        return Store.success(what + " " + name + " updated.");
    }

    /** Whether another record than the one with this id already has the name. */
    private static boolean taken(Store store, String table, String nameField, String name, String idField, String id)
            throws JSONException {
        for (JSONObject row : store.where(table, nameField, name)) {
            if (!row.optString(idField).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** A copy holding the given fields as text, "" where missing. */
    private static JSONObject texts(JSONObject source, String[] fields) throws JSONException {
        JSONObject row = new JSONObject();
        for (String field : fields) {
            row.put(field, source.isNull(field) ? "" : String.valueOf(source.get(field)));
        }
        return row;
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, String field) {
        rows.sort((a, b) -> a.optString(field).compareToIgnoreCase(b.optString(field)));
        return rows;
    }
}
