/*
 * Stand-in for the app's web service: the services of the accounts screens.
 */
package standin;

import org.json.JSONException;

final class Accounts {

    private Accounts() {
    }

    static void register(StandInService service) throws JSONException {
    }
}
