#!/usr/bin/env bash
# Compiles the pen pieces that call methods only Samsung's system has (InputMethodManager's sem*,
# android.os.SemSystemProperties) against compile-only stand-ins of those framework classes:
# stubs/compile-only is compiled into target/compile-only, which is on no other class path, so the
# main compile, the runs and the tests keep seeing the real android-all classes.
# Called by the pom in process-classes: compile-only.sh <project dir> <build dir> <compile class path>
set -euo pipefail
base=$1 out=$2 cp=$3
only="$out/compile-only"
rm -rf "$only" && mkdir -p "$only"
jc() { javac -nowarn -Xlint:-options -encoding UTF-8 -source 8 -target 8 "$@"; }
jc -d "$only" -cp "$cp" $(find "$base/stubs/compile-only" -name '*.java')
jc -d "$out/classes" -cp "$only:$cp" \
  "$base/src/main/java/com/samsung/android/sdk/pen/settingui/SpenColorGradationPopup.java" \
  "$base/src/main/java/com/samsung/android/spen/libse/SeInputMethodManager.java" \
  "$base/src/main/java/com/samsung/android/spen/libse/SeSystemProperties.java"
