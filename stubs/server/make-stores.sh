#!/usr/bin/env bash
# Makes the stub API server's TLS stores (stand-in for the shop servers' certificates):
# keystore.p12 holds a self-signed key whose SANs name every host in stubs/hosts (and 127.0.0.1);
# truststore.p12 holds its certificate for the app's JVM (-Djavax.net.ssl.trustStore). Password: changeit.
set -euo pipefail
cd "$(dirname "$0")"
san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' ../hosts)ip:127.0.0.1
rm -f keystore.p12 truststore.p12 stubserver.crt
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 36500 \
	-dname "CN=stub API server" -ext "SAN=$san" -ext "BC=ca:false" \
	-storetype PKCS12 -keystore keystore.p12 -storepass changeit
keytool -exportcert -alias stubserver -keystore keystore.p12 -storepass changeit -file stubserver.crt
keytool -importcert -noprompt -alias stubserver -file stubserver.crt \
	-storetype PKCS12 -keystore truststore.p12 -storepass changeit
rm -f stubserver.crt
