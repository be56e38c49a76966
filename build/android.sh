#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# into target/aars (classes into target/classes, test-scope ones into target/test-classes), then
# runs Debian's aapt once over the app's and the AARs' resources to make R and target/app-res.apk.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages=com.app.meta.sdk
for scope_dir in "$T"/aars/*; do
    scope=$(basename "$scope_dir")
    out="$T/classes"
    [ "$scope" = test ] && out="$T/test-classes"
    for aar in "$scope_dir"/*.aar; do
        [ -e "$aar" ] || continue
        x="$T/aar-x/$(basename "$aar" .aar)"
        mkdir -p "$x"
        (cd "$x" && jar xf "$OLDPWD/$aar")
        for j in "$x"/classes.jar "$x"/libs/*.jar; do
            [ -e "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
        done
        if [ "$scope" != test ] && [ -d "$x/res" ]; then
            res_args+=(-S "$x/res")
            if [ -s "$x/R.txt" ]; then
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
                packages="$packages:$pkg"
            fi
        fi
    done
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$packages" \
    -F "$T/app-res.apk"
