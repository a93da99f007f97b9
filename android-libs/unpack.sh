#!/bin/bash
# Unzips each aar: its classes.jar into classes/ (this module's jar), its res/ and manifest into
# aar/<name>/. androidx.test's monitor goes to test-libs/ only: the app's tests need it.
set -e
rm -rf aar classes test-libs
mkdir -p aar classes test-libs
for f in deps/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "aar/$n"
  unzip -q -o "$f" -d "aar/$n"
  dest=classes
  case "$n" in androidx.test.monitor-*) dest=test-libs ;; esac
  if [ -f "aar/$n/classes.jar" ]; then unzip -qq -o "aar/$n/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null; fi
done
for f in deps/*.jar; do unzip -qq -o "$f" -d classes -x 'META-INF/*' 2>/dev/null; done
