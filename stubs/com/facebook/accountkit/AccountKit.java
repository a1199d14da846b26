// Stand-in for Facebook Account Kit's AccountKit (a sign-in service, not served here).
package com.facebook.accountkit;

public class AccountKit {
    /** Log out: no Account Kit session is ever opened here, so there is none to end. */
    public static void logOut() {
    }
}
