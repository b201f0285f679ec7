/*
 * Stand-in for the app's web service: the services of the bills screens.
 */
package standin;

import org.json.JSONException;

final class Bills {

    private Bills() {
    }

    static void register(StandInService service) throws JSONException {
    }
}
