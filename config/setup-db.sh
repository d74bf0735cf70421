#!/usr/bin/env bash
# Installs the local MariaDB when it is missing, starts it and loads config/schema.sql. Safe to run again.
set -e
cd "$(dirname "$0")"
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
	apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mariadb < schema.sql
