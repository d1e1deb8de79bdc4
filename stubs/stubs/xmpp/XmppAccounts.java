/*
 * Accounts on the app's chat server: Debian's prosody, configured by stubs/xmpp/prosody.cfg.lua and started by
 * stubs/xmpp/start.sh, standing in for the production XMPP server. The REST server replacement calls
 * create(callNumber, password) on sign-up, so that Chat/ChatXMPP can later log in as <callNumber>@argo with the
 * local part of the login e-mail as password (Activity/MainActivity.initChatXmpp). The account is made through
 * in-band registration (XEP-0077, Smack's AccountManager), which the server allows from localhost only.
 * An account left from an earlier run under the same name gets the new password through prosodyctl (the REST
 * replacement starts its call numbers afresh, the chat server keeps its data).
 */
package stubs.xmpp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.iqregister.AccountManager;

public final class XmppAccounts {
    /** Service name (domain) the app uses, Chat/ChatXMPP.DOMAIN. */
    public static final String DOMAIN = "argo";
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5222;

    private XmppAccounts() {
    }

    /**
     * Registers user@argo with the given password on the running server. An account that already exists keeps
     * its data and takes this password. On failure, IllegalStateException.
     */
    public static void create(String user, String password) {
        XMPPTCPConnection conn = new XMPPTCPConnection(config().build());
        try {
            conn.connect();
            AccountManager accounts = AccountManager.getInstance(conn);
            // Plain c2s is what this server offers (no TLS, as the app connects).
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.createAccount(user, password);
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) {
                throw new IllegalStateException("XMPP account " + user + "@" + DOMAIN + " not created: " + e, e);
            }
            if (!canLogin(user, password)) {
                setPassword(user, password);
            }
        } catch (Exception e) {
            throw new IllegalStateException("XMPP account " + user + "@" + DOMAIN + " not created: " + e, e);
        } finally {
            conn.disconnect();
        }
    }

    static boolean canLogin(String user, String password) {
        XMPPTCPConnection conn = new XMPPTCPConnection(config().setUsernameAndPassword(user, password).build());
        try {
            conn.connect();
            conn.login();
            return conn.isAuthenticated();
        } catch (Exception e) {
            return false;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * prosodyctl register overwrites an existing account. Config: system property argo.xmpp.config, else
     * stubs/xmpp/prosody.cfg.lua under the working directory; data dir from $ARGO_XMPP_DIR as start.sh has it.
     */
    static void setPassword(String user, String password) {
        File cfg = new File(System.getProperty("argo.xmpp.config", "stubs/xmpp/prosody.cfg.lua"));
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", cfg.getAbsolutePath(),
                    "register", user, DOMAIN, password).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0 || !canLogin(user, password)) {
                throw new IllegalStateException("XMPP account " + user + "@" + DOMAIN + " exists, password not set: " + out);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("XMPP account " + user + "@" + DOMAIN + " exists, prosodyctl failed: " + e, e);
        }
    }

    static XMPPTCPConnectionConfiguration.Builder config() {
        useJavaBase64();
        return XMPPTCPConnectionConfiguration.builder()
                .setServiceName(DOMAIN)
                .setHost(HOST)
                .setPort(PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setSendPresence(false);
    }

    private static boolean base64Set;

    /**
     * Smack 4.1 gets its Base64 encoder from smack-android or smack-java7; outside Android, with neither on the
     * class path, SASL cannot encode. Sets java.util.Base64 then, once.
     */
    static synchronized void useJavaBase64() {
        if (base64Set) return;
        base64Set = true;
        SmackConfiguration.getVersion(); // runs Smack's initializers first
        try {
            Base64.encodeToString(new byte[1]);
            return;
        } catch (NullPointerException e) {
            // no encoder set
        }
        Base64.setEncoder(new Base64.Encoder() {
            @Override
            public byte[] decode(String string) {
                return java.util.Base64.getMimeDecoder().decode(string);
            }

            @Override
            public byte[] decode(byte[] input, int offset, int len) {
                byte[] part = new byte[len];
                System.arraycopy(input, offset, part, 0, len);
                return java.util.Base64.getMimeDecoder().decode(part);
            }

            @Override
            public String encodeToString(byte[] input, int offset, int len) {
                return new String(encode(input, offset, len), StandardCharsets.US_ASCII);
            }

            @Override
            public byte[] encode(byte[] input, int offset, int len) {
                byte[] part = new byte[len];
                System.arraycopy(input, offset, part, 0, len);
                return java.util.Base64.getEncoder().encode(part);
            }
        });
    }
}
