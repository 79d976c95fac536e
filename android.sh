#!/usr/bin/env bash
# Maven puts no AAR on a class path. "main" unpacks the app's AARs, puts their classes into
# target/classes and makes R (for the app and each AAR's package) and target/resources.ap_ with
# Debian's aapt; "test" puts the classes of the test-only AARs into target/test-aar/classes; "wait"
# waits for the club server of stubs/ to be ready.
set -euo pipefail
cd "$(dirname "$0")"
if [ "$1" = main ]; then
    res=(-S src/main/res)
    packages=()
    for aar in target/aar/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
        if [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
    mkdir -p target/generated-sources/r
    extra=$(IFS=:; echo "${packages[*]}")
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
        --extra-packages "$extra" -F target/resources.ap_
elif [ "$1" = wait ]; then
    # Waits for the club server that Maven started to make its certificate and listen.
    for _ in $(seq 200); do
        [ -f target/stub-server/ready ] && exit 0
        sleep 0.1
    done
    echo "The club server of stubs/ did not start (is port 443 taken?)" >&2
    exit 1
else
    # A ready file left by an earlier run must not count for the server started next.
    rm -f target/stub-server/ready
    for aar in target/test-aar/*.aar; do
        [ -e "target/aar/$(basename "$aar")" ] && continue
        dir="${aar%.aar}"
        rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
        unzip -q -o "$dir/classes.jar" -d target/test-aar/classes
    done
fi
