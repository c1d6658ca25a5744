#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes where javac, kotlinc and
# Robolectric see them, and links the app's resources with the libraries' through Debian's aapt:
# R.java for the app and every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
target="$1"; framework="$2"
root="$(cd "$(dirname "$0")/.." && pwd)"
unpacked="$target/aar-unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/aar-classes" "$target/generated-sources/r"
if [ ! -f "$unpacked/.done" ] || [ -n "$(find "$target/aar" -newer "$unpacked/.done" -name '*.aar')" ]; then
  for aar in "$target"/aar/*.aar; do
    name="$(basename "$aar" .aar)"
    rm -rf "${unpacked:?}/$name"; mkdir -p "$unpacked/$name"
    unzip -qo "$aar" -d "$unpacked/$name"
    for jar in "$unpacked/$name/classes.jar" "$unpacked/$name"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
      unzip -qo "$jar" -d "$target/aar-classes" -x 'META-INF/*'
    done
  done
  touch "$unpacked/.done"
fi
res_args=(); packages=()
for dir in "$unpacked"/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages+=("$pkg")
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" \
  "$root/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
# The stand-in servers' names and certificate (stubs/servers): a hosts file that sends every name in
# stubs/servers/hosts to this machine, a key pair whose certificate names them all, and a trust
# store holding that certificate, for the test JVM.
standin="$target/standin"
if [ ! -f "$standin/trust.p12" ] || [ "$root/stubs/servers/hosts" -nt "$standin/trust.p12" ]; then
  rm -rf "$standin"; mkdir -p "$standin"
  { echo "127.0.0.1 localhost"; sed 's/^/127.0.0.1 /' "$root/stubs/servers/hosts"; } > "$standin/hosts"
  san="$(sed 's/^/dns:/' "$root/stubs/servers/hosts" | paste -sd, -)"
  keytool -genkeypair -keystore "$standin/server.p12" -storetype PKCS12 -storepass changeit -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$standin/server.p12" -storepass changeit -alias standin -file "$standin/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$standin/trust.p12" -storetype PKCS12 -storepass changeit \
    -alias standin -file "$standin/server.cer" >/dev/null 2>&1
fi
