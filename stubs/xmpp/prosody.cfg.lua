-- Prosody (Debian's prosody 0.12) configuration for the app's chat server, which stands in for the
-- production XMPP server (Base/ArgoConstants.OPENFIRE_URL:OPENFIRE_PORT). Started by stubs/xmpp/start.sh.
--
-- As Chat/ChatXMPP connects: service name (domain) "argo", resource "argo", port 5222 on 127.0.0.1,
-- SASL PLAIN without TLS (the app sets SecurityMode.disabled). Accounts are <callNumber>@argo; the REST
-- server replacement creates them on sign-up through in-band registration (stubs/stubs/xmpp/XmppAccounts.java),
-- which is open to localhost only.
--
-- Data, log and pid go to $ARGO_XMPP_DIR (start.sh sets it; default /tmp/argo-xmpp).

local dir = ENV_ARGO_XMPP_DIR or "/tmp/argo-xmpp"

data_path = dir
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs" -- empty: no TLS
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
    "saslauth";     -- SASL PLAIN
    "disco";
    "ping";         -- the app's PingManager
    "smacks";       -- stream management (setUseStreamManagement, sendSmAcknowledgement)
    "offline";      -- messages to an offline account wait, delivered with a delay stamp
    "register";     -- in-band registration, localhost only (below)
    "posix";        -- pidfile
}
modules_disabled = { "s2s"; "tls"; "http"; "bosh"; "websocket" }

-- No TLS: plain c2s, PLAIN allowed without encryption.
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true

authentication = "internal_hashed"
storage = "internal"

-- Registration only from this machine, without throttling.
allow_registration = true
registration_allowlist = { "127.0.0.1", "::1" }
allowlist_registration_only = true

VirtualHost "argo"
