/*
 * Local test accounts for the sign-in stand-ins (Kakao, Facebook and Google sign-in are not rebuilt
 * here). A stand-in sign-in hands back the id and token of the account set for its provider, and
 * the app's own code then sends them on to the server replacement (auth/external/check, then
 * user/external). An account is set by a test (set(...)) or by system properties
 * argo.signin.<provider>.id / .token / .name / .email (provider: facebook, google, kakao).
 * With no account set, the stand-in sign-in ends as cancelled. No real key is ever held here.
 */
package stubs.signin;

import java.util.HashMap;

/**
 * An account set by a test overrides the system properties. The properties are read anew on each
 * get, both id and token must be non-empty, and name defaults to the id. byToken accepts only the
 * exact token of that one account.
 */
public final class TestAccounts {

    public static final class Account {
        public final String id;
        public final String token;
        public final String name;
        public final String email;

        public Account(String id, String token, String name, String email) {
            this.id = id;
            this.token = token;
            this.name = name;
            this.email = email;
        }
    }

    private static final HashMap<String, Account> sAccounts = new HashMap<>();

    private TestAccounts() {
    }

    /** Sets (or with null clears) the test account of a provider. */
    public static synchronized void set(String provider, Account account) {
        if (account == null) {
            sAccounts.remove(provider);
        } else {
            sAccounts.put(provider, account);
        }
    }

    /** The provider's test account, or null when none is set. */
    public static synchronized Account get(String provider) {
        Account account = sAccounts.get(provider);
        if (account != null) {
            return account;
        }
        String prefix = "argo.signin." + provider + ".";
        String id = System.getProperty(prefix + "id");
        String token = System.getProperty(prefix + "token");
        if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
            return null;
        }
        return new Account(id, token, System.getProperty(prefix + "name", id), System.getProperty(prefix + "email"));
    }

    /** The account of a provider whose token is the given one, or null. */
    public static synchronized Account byToken(String provider, String token) {
        Account account = get(provider);
        return account != null && account.token.equals(token) ? account : null;
    }
}
