#!/usr/bin/env bash
# Starts the game after a build: serves target/ on localhost:8765 (the JNLP's codebase) and opens
# the applet in IcedTea-Web; the server ends when javaws ends.
cd "$(dirname "$0")/target" || exit 1
python3 -m http.server 8765 --bind 127.0.0.1 >/dev/null 2>&1 &
trap "kill $!" EXIT
sleep 1
javaws -Xnofork http://localhost:8765/dzialo.jnlp
