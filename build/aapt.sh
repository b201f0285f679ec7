#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, gathers their classes for javac and surefire, and has
# Debian's aapt make R (app and libraries) and the resource package that Robolectric loads.
# Arguments: aar-dir classes-dir r-source-dir resources-apk framework-res.apk
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4 framework=$5
cd "$(dirname "$0")/.."
rm -rf "$classes" "$gen" "$aars/unpacked"
mkdir -p "$classes" "$gen" "$aars/unpacked"
res_args=() packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$aars/unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qq -o "$jar" -d "$classes"
        fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.cardview keeps the project's own R.java
        [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -J "$gen" -F "$apk" --extra-packages "$extra"
