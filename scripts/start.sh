#!/usr/bin/env bash
# The start command (see README): the backend stand-in, the app under Robolectric, a steps file.
# Usage: scripts/start.sh [steps file] [seed file]
set -euo pipefail
cd "$(dirname "$0")/.."
args=(-Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seed="$(realpath "${2:-stubs/server/seed.json}")")
[ $# -ge 1 ] && args+=(-Dstart.steps="$(realpath "$1")")
mvn -B "${args[@]}" test
ls target/start
