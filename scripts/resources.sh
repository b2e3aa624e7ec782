#!/bin/bash
# Puts the AARs' classes on the class path and makes R and the resource APK with Debian's aapt.
# Usage: resources.sh <basedir> <build dir> [R output dir] [APK]
set -e
cd "$1"; B=$2; R=${3:-$B/r}; APK=${4:-$B/resources.ap_}
if [ ! -f "$B/aar/.done" ]; then
    rm -rf "$B/aar"; mkdir -p "$B/aar" "$B/classes"
    for a in "$B"/aars/*.aar; do
        d="$B/aar/$(basename "$a" .aar)"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes" -x 'META-INF/*'
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$B/classes" -x 'META-INF/*'; done
    done
    # aapt v1 with the API-29 framework rejects some of the libraries' resources: rewrite the copies.
    find "$B/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i \
        -e 's/<id name=/<item type="id" name=/g' -e 's/"@id\//"@+id\//g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g'
    touch "$B/aar/.done"
fi
RES=""; PKGS=""
for d in "$B"/aar/*/; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$(basename "$d")" in support-*) PKGS="$PKGS:$pkg"; continue;; esac
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then RES="$RES -S $d/res"; PKGS="$PKGS:$pkg"; fi
done
rm -rf "$R"; mkdir -p "$R"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES -A src/main/assets \
    --extra-packages "${PKGS#:}" -J "$R" -F "$APK"
