#!/usr/bin/env bash
# Starts the content server's stand-in on a loopback port, then the app under Robolectric
# (the Launcher class), which prints what the first screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8080}
java stubs/server/ContentServer.java "$port" stubs/server &
server=$!
trap 'kill $server' EXIT
sleep 3
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dserver="http://127.0.0.1:$port/"
