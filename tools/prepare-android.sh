#!/usr/bin/env bash
# Build step, run by Maven (generate-sources) with the build folder as its argument.
# Maven puts no AAR on a class path, so each AAR that it copied to aars/ is unpacked to aar/NAME,
# its classes.jar (and libs/*.jar) go into classes/, and Debian's aapt links src/main/res with every
# library's res/ into the R sources (generated-sources/r) and the resource APK that Robolectric reads.
set -euo pipefail
cd "$1"
src=../src/main
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res=() packages=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ ! -f "$j" ] || unzip -qo "$j" -d classes
    done
    # androidx.core restates support-compat's resources in clashing forms; its R comes from theirs.
    case $(basename "$d") in androidx.core.core) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
    # android.support.transition keeps the first commit's own R with its fixed ids.
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -s "$d/R.txt" ] && [ "$package" != android.support.transition ]; then
        packages+=("$package")
    fi
done
rm -rf classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" \
    -A "$src/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.apk --extra-packages "$extra"
