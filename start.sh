#!/usr/bin/env bash
# The start: builds if needed, then runs the app's home screen (ru.britevio.valentine.StartScreen) in
# Robolectric, the Android host here, against the stand-in server (stubs/server) with the app's hosts
# pointed at this machine, and prints the path of a PNG of the screen. Needs root (ports 80 and 443).
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
mvn -q -B test-compile
mvn -q -B surefire:test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
