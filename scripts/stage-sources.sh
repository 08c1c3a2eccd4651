#!/usr/bin/env bash
# Lays the sources that the build compiles into one folder: every file of src/main/java and
# stubs/android except those named in the pending list (paths relative to the project, one a
# line, '#' starts a comment). The pending list is scripts/pending-sources.txt; -Pall passes
# /dev/null, so that scripts/compile-all.sh compiles everything at once.
# Usage: stage-sources.sh <project.basedir> <staged dir> <pending list>
set -euo pipefail
BASE=$1
DEST=$2
PENDING=$3
rm -rf "$DEST"; mkdir -p "$DEST"
cd "$BASE"
{ find src/main/java -type f \( -name '*.kt' -o -name '*.java' \)
  if [ -d stubs/android ]; then find stubs/android -type f \( -name "*.kt" -o -name "*.java" \); fi
} | sort > "$DEST.all"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$PENDING" | grep -v '^$' | sort -u > "$DEST.pending" || true
comm -23 "$DEST.all" "$DEST.pending" | while IFS= read -r f; do
  mkdir -p "$DEST/$(dirname "$f")"; ln -f "$f" "$DEST/$f" 2>/dev/null || cp "$f" "$DEST/$f"
done
echo "staged $(find "$DEST" -type f | wc -l) of $(wc -l < "$DEST.all") source files"
