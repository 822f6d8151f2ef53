#!/usr/bin/env bash
# The start: the content server's and the account service's stand-ins on this machine, then the app
# in Robolectric (BestPracticeApplication, then BestPracticeSplash) through the launcher.
#   bash start.sh [phone|tablet] ["tap:Text;type:Field=words;menu:Title;back;wait:5"]
set -euo pipefail
cd "$(dirname "$0")"
device=${1:-phone}
java stubs/standin/ContentServer.java stubs/content 8089 > target-content-server.log 2>&1 &
content=$!
java stubs/standin/IcsStandInServer.java 8090 > target-ics-server.log 2>&1 &
ics=$!
trap 'kill $content $ics 2>/dev/null' EXIT
sleep 2
mvn -B -q test -Dtest="BPLauncher#$device" -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="${2:-}"
