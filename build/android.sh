#!/usr/bin/env bash
# Build step run by Maven (generate-sources), after maven-dependency-plugin copied the AARs to target/aar/<scope>/.
# 1. Unpacks each AAR: its classes.jar and libs/*.jar go to target/classes (compile and runtime scope) or to
#    target/aar-test-classes (test scope, on surefire's class path only).
# 2. Debian's aapt makes R for com.nornenor.chome, for com.quavenia.ui and for each library with resources, from
#    the app's res/ and the libraries' res/, and writes the resource APK that Robolectric loads (target/app.ap_).
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r"
res=()
packages=com.quavenia.ui
for scope in compile provided runtime test; do
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$t/aar-x/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        out="$t/classes"
        [ "$scope" = test ] && out="$t/aar-test-classes"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ "$scope" != test ] && [ -d "$dir/res" ]; then
            # aapt 1 knows neither aapt2's <id name=""/> shorthand nor the API 31 attr android:lStar:
            # the first is written out, the second becomes a local float attr so its styleable field stays.
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
            res+=(-S "$dir/res")
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
    done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/app.ap_"
