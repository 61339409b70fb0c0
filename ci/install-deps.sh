#!/bin/sh
# Debian 12 (bookworm) build prerequisites (amd64 and arm64): Debian's aapt with the framework
# resources it compiles against, a JDK 17 and Maven.
set -eu
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends \
    aapt android-framework-res \
    openjdk-17-jdk-headless maven
test -x /usr/bin/aapt
test -f /usr/share/android-framework-res/framework-res.apk
