-- Prosody (Debian's prosody 0.12) configuration for the app's chat server, which stands in for the
-- production XMPP server (Base/ArgoConstants.OPENFIRE_URL:OPENFIRE_PORT). Started by stubs/xmpp/start.sh.
--
-- As Chat/ChatXMPP connects: service name (domain) "argo", resource "argo", port 5222 on 127.0.0.1,
-- SASL PLAIN inside TLS (STARTTLS; the app sets SecurityMode.required), with the certificate for "argo" that
-- start.sh makes (the tests trust it through the trust store beside it). Accounts are <callNumber>@argo; the REST
-- server replacement creates them on sign-up through in-band registration (stubs/stubs/xmpp/XmppAccounts.java),
-- which is open to localhost only.
--
-- Data, log and pid go to $ARGO_XMPP_DIR (start.sh sets it; default /tmp/argo-xmpp).

local dir = ENV_ARGO_XMPP_DIR or "/tmp/argo-xmpp"

data_path = dir
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs"
ssl = {
    certificate = dir .. "/certs/argo.crt";
    key = dir .. "/certs/argo.key";
}
log = {
    info = dir .. "/prosody.log";
    error = dir .. "/prosody.err";
}

-- start.sh may run as root; stay the user that started it (the data dir is that user's).
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }

modules_enabled = {
    "roster";       -- the app's Roster
    "tls";          -- STARTTLS
    "saslauth";     -- SASL PLAIN
    "disco";
    "ping";         -- the app's PingManager
    "smacks";       -- stream management (setUseStreamManagement, sendSmAcknowledgement)
    "offline";      -- messages to an offline account wait, delivered with a delay stamp
    "register";     -- in-band registration, localhost only (below)
    "posix";        -- pidfile
}
modules_disabled = { "s2s"; "http"; "bosh"; "websocket" }

-- c2s only with TLS, so PLAIN never goes in clear.
c2s_require_encryption = true
allow_unencrypted_plain_auth = false

authentication = "internal_hashed"
storage = "internal"

-- Registration only from this machine, without throttling.
allow_registration = true
registration_allowlist = { "127.0.0.1", "::1" }
allowlist_registration_only = true

VirtualHost "argo"
