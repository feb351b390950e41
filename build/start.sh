#!/usr/bin/env bash
# The start: runs the content server stand-in on localhost:8765 and launches MainActivity under
# Robolectric (the host here), pointed at that server; leaves target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8765}
java stubs/server/java/contentserver/ContentServer.java stubs/server/data "$port" &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dcontent.server.port="$port" -Dstart.png="$PWD/target/start-screen.png"
