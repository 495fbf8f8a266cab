// Stand-in for Google+'s Plus (not served for the support library); only the members this app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.SignInSetting;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

/**
 * Google+ sign-in: the signed-in person is the Google profile of the sign-in setting
 * (stubs/social.properties: google.display_name, google.account_name, google.image_url).
 */
public final class Plus {

    public static final Api<PlusOptions> API = new Api<>("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People();

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class PlusOptions {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {

        private People() {
        }

        /** The signed-in person, or null when the client is not connected with an account. */
        public Person getCurrentPerson(GoogleApiClient client) {
            String account = client.isConnected() ? SignInSetting.getAccount(client.getContext()) : null;
            String displayName = SignInSetting.get("google.display_name");
            if (account == null || displayName == null) {
                return null;
            }
            return new Person(displayName, SignInSetting.get("google.image_url"));
        }
    }

    public static final class Account {

        private Account() {
        }

        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return SignInSetting.getAccount(client.getContext());
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            SignInSetting.clearAccount(client.getContext());
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            // Only clears the stored account and reports success at once, while Google+ also
            // revokes the app's access on its server.
            SignInSetting.clearAccount(client.getContext());
            client.disconnect();
            return new PendingResult<>(new Status(Status.SUCCESS, null));
        }
    }
}
