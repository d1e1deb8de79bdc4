#!/usr/bin/env bash
# Starts the app's chat server (Debian's prosody, stand-in for the production XMPP server) in the background
# on 127.0.0.1:5222 with stubs/xmpp/prosody.cfg.lua. Data, log and pid in $ARGO_XMPP_DIR (default
# /tmp/argo-xmpp). Idempotent: does nothing when it is already running. No system service.
# Stop: kill "$(cat /tmp/argo-xmpp/prosody.pid)"
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export ARGO_XMPP_DIR="${ARGO_XMPP_DIR:-/tmp/argo-xmpp}"
pidfile="$ARGO_XMPP_DIR/prosody.pid"
mkdir -p "$ARGO_XMPP_DIR/certs"

port_open() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

if [ -s "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null && port_open; then
    echo "prosody already running (pid $(cat "$pidfile"))"
    exit 0
fi
if port_open; then
    echo "127.0.0.1:5222 is taken by another process" >&2
    exit 1
fi
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }

# The server's TLS certificate for the domain "argo" (self-signed, made once), and a trust store holding it, which
# the test JVMs are given as javax.net.ssl.trustStore (pom.xml): the phone trusts its chat server.
certs="$ARGO_XMPP_DIR/certs"
if [ ! -s "$certs/argo.crt" ] || [ ! -s "$certs/truststore.p12" ]; then
    rm -f "$certs/argo.crt" "$certs/argo.key" "$certs/truststore.p12"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=argo" -addext "subjectAltName=DNS:argo" \
        -keyout "$certs/argo.key" -out "$certs/argo.crt" 2>/dev/null
    keytool -importcert -noprompt -alias argo -file "$certs/argo.crt" -keystore "$certs/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

nohup prosody --config "$here/prosody.cfg.lua" -F >"$ARGO_XMPP_DIR/stdout.log" 2>&1 </dev/null &
for _ in $(seq 1 100); do
    if port_open; then
        echo "prosody started (pid $(cat "$pidfile" 2>/dev/null || echo ?)) on 127.0.0.1:5222"
        exit 0
    fi
    sleep 0.1
done
echo "prosody did not start; see $ARGO_XMPP_DIR/stdout.log and prosody.err" >&2
cat "$ARGO_XMPP_DIR/stdout.log" >&2 || true
exit 1
