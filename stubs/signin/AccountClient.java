/*
 * Stand-in (stubs/) for the sign-in service whose account the option menu shows. The real service
 * is not available; this one reports the account kept in its own preference file
 * ("signin_account": name, email), or none. Not part of the app.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccountClient {
    public static final class Account {
        public final String name;
        public final String email;

        Account(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    /** The signed-in account, or null when nobody is signed in. */
    public static Account getSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("signin_account", Context.MODE_PRIVATE);
        String name = prefs.getString("name", null);
        return name == null ? null : new Account(name, prefs.getString("email", ""));
    }
}
