#!/usr/bin/env bash
# generate-sources step: unpacks the AAR/apklib dependencies and makes R and resources.ap_ with Debian's aapt.
set -euo pipefail
base="$1"; target="$2"; deps="$target/deps"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"
unzip -oq "$deps/support-v4.aar" classes.jar libs/internal_impl-22.2.0.jar -d "$target/aar/support-v4"
unzip -oq "$target/aar/support-v4/classes.jar" -d "$target/classes"
unzip -oq "$target/aar/support-v4/libs/internal_impl-22.2.0.jar" -d "$target/classes"
unzip -oq "$deps/monitor.aar" classes.jar -d "$target/aar/monitor"
unzip -oq "$target/aar/monitor/classes.jar" -d "$target/test-classes"
[ -d "$target/ptr" ] || unzip -oq "$deps/library.apklib" -d "$target/ptr"
aapt package -f -m --auto-add-overlay --extra-packages com.handmark.pulltorefresh.library \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$target/ptr/res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
