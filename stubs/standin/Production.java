/*
 * Stand-in for the app's web service: the services of the production screens.
 */
package standin;

import org.json.JSONException;

final class Production {

    private Production() {
    }

    static void register(StandInService service) throws JSONException {
    }
}
