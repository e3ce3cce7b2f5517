#!/usr/bin/env bash
# One command from a clean clone: installs the Debian tools if missing, prepares the AAR jar, runs the tests.
# Usage: bash build/test.sh [maven arguments]
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
bash build/aar-prep.sh
mvn -B test "$@"
