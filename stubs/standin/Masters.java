/*
 * Stand-in for the app's web service: the services of the masters screens.
 */
package standin;

import org.json.JSONException;

final class Masters {

    private Masters() {
    }

    static void register(StandInService service) throws JSONException {
    }
}
