#!/bin/sh
# Makes the web stand-in's key pair, whose certificate names the https hosts that the app reads,
# and a trust store holding that certificate for the app's JVM (once per target folder).
set -e
dir="$1"; ks="$dir/standin-key.p12"; ts="$dir/standin-trust.p12"
[ -f "$ks" ] && [ -f "$ts" ] && exit 0
mkdir -p "$dir"; rm -f "$ks" "$ts"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=docs.google.com" \
  -ext "SAN=dns:docs.google.com,dns:zazkov-youtube-grabber-v1.p.mashape.com" \
  -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias standin -keystore "$ks" -storepass changeit \
  | keytool -importcert -noprompt -alias standin -storetype PKCS12 -keystore "$ts" -storepass changeit
