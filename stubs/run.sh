#!/usr/bin/env bash
# The Linux start command, with the stand-ins for Windows and for the Dassault Systemes servers (not part of the
# product): writes a hosts file (stubs/hosts and this machine's name), starts DsServers in the background, runs the
# checker through WindowsHost with stubs/bin first on PATH, and stops the server when the checker ends.
# Usage: stubs/run.sh [options]   (under xvfb-run -a where there is no display; ports 443 and 80 need root)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(dirname "$here")"
work="$(mktemp -d)"
{ cat "$here/hosts"; echo "127.0.0.1 $(hostname)"; } > "$work/hosts"
export STANDIN_HOSTS="$work/hosts"

(cd "$root" && exec java stubs/DsServers.java) &
server=$!
trap 'kill "$server" 2>/dev/null; rm -rf "$work"' EXIT
for _ in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.2
done

PATH="$here/bin:$PATH" java -Djava.io.tmpdir=/tmp/ -Djdk.net.hosts.file="$work/hosts" \
    -Djavax.net.ssl.trustStore="$here/standin-trust.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "$here/:$root/target/ManagedDSLSEligibility.jar" "$here/WindowsHost.java" "$@"
