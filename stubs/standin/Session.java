/*
 * Stand-in for the app's web service: sign-in, the company's details and its financial years.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Session {

    private Session() {
    }

    static void register(StandInService service) throws JSONException {
        Store store = service.store;
        service.on("DoWebLogin", request -> {
            JSONObject user = store.object("user");
            JSONObject company = store.object("company");
            boolean known = user.getString("CompCode").equalsIgnoreCase(request.optString("CompCode"))
                    && user.getString("Username").equalsIgnoreCase(request.optString("Username"))
                    && user.getString("Password").equals(request.optString("password"));
            if (!known) {
                return Store.status("Error", "Invalid company code, user name or password.");
            }
            return Store.success("token-" + user.getString("Username") + "-" + System.nanoTime())
                    .put("DbName", company.getString("DbName"))
                    .put("OnlineType", company.optString("OnlineType", "Online"))
                    .put("ApiUrl", service.root());
        });
        service.on("GetCompanyDetail", request -> {
            JSONObject company = store.object("company");
            return Store.merge(Store.success(""), company);
        });
        service.on("GetFinYears", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject year : store.rows("finyears")) {
                list.put(new JSONObject(year.toString()));
            }
            return Store.success("").put("List", list);
        });
    }
}
