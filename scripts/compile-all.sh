#!/usr/bin/env bash
# Compiles every source file at once (the pending list ignored) and counts the errors left in
# each file: writes target-all/errors.txt (every error) and target-all/error-counts.txt
# (count and file, most first), and prints the total and the first lines of the counts.
# Usage: scripts/compile-all.sh [extra mvn args]
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${COMPILE_ALL_DIR:-$PWD/target-all}
mkdir -p "$OUT"
mvn -B -o -Pall -DbuildDir="$OUT" "$@" compile > "$OUT/compile.log" 2>&1
status=$?
# kotlinc: "[ERROR] file:///.../staged-src/<path>:<line>:<col> <message>"; javac: "[ERROR] /.../staged-src/<path>:[l,c] <message>"
grep -E "^\[ERROR\] (file://)?/.*staged-src/[^ ]*:\[" "$OUT/compile.log" \
  | sed -E "s#^\\[ERROR\\] (file://)?/.*staged-src/##" | sort -u > "$OUT/errors.txt"
sed -E 's#^([^:]+):.*#\1#' "$OUT/errors.txt" | sort | uniq -c | sort -rn > "$OUT/error-counts.txt"
echo "maven exit $status; $(wc -l < "$OUT/errors.txt") errors in $(wc -l < "$OUT/error-counts.txt") files (see $OUT/error-counts.txt, $OUT/errors.txt)"
head -20 "$OUT/error-counts.txt"
