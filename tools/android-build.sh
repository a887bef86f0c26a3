#!/usr/bin/env bash
# Build step Maven runs before compiling: puts the classes of each AAR dependency on the class
# path, runs aapt over the app's and the AARs' resources to make R and the resource package
# that Robolectric loads, and makes the stub server's localhost certificate and trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    echo "android-build: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
    exit 1
fi
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"
resdirs=()
packages=()
unpack() { # $1 aar, $2 classes folder
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x "META-INF/*" -d "$2" 2>/dev/null || true
    done
    return 0
}
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$T/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
if [ ! -f "$T/stub-truststore.p12" ]; then
    rm -f "$T/stub-keystore.p12" "$T/stub.cer"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$T/stub-keystore.p12" -storetype PKCS12 \
        -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -alias stub -keystore "$T/stub-keystore.p12" -storepass changeit -file "$T/stub.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stub -file "$T/stub.cer" -keystore "$T/stub-truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
