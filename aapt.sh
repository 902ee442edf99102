#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root, after the AARs are copied to target/.
# Maven puts no AAR on a class path, so their classes.jar are unpacked into the class folders, and
# Debian's aapt makes R from the app's res and the AARs' res, with a resources apk for Robolectric.
set -euo pipefail
cd target

unpack() { # folder of AARs, class folder
    for aar in "$1"/*.aar; do
        dir=unpacked/$1/$(basename "$aar" .aar)
        mkdir -p "$dir" "$2"
        (cd "$dir" && jar xf "../../../$aar")
        (cd "$2" && jar xf "../$dir/classes.jar")
    done
}
unpack aars classes
unpack test-aars test-classes

# Debian's aapt1 rejects a few newer forms in the AARs' values: write them the old way
sed -i -E 's#<id name=#<item type="id" name=#; s#<attr format="[a-z|]*" name="android:#<attr name="android:#; /name="android:lStar"/d' \
    unpacked/aars/*/res/values/values.xml

res=()
for dir in unpacked/aars/*/res; do res+=(-S "$dir"); done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res "${res[@]}" \
    --extra-packages androidx.activity:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.startup:androidx.constraintlayout.widget \
    -J generated-sources/r \
    -F tacho.apk
