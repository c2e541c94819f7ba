#!/usr/bin/env bash
# Stand-in of the network's shared database: MariaDB from Debian's packages on loopback, database `dune`.
set -e
command -v mariadbd >/dev/null || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server; }
if ! mariadb-admin ping --silent 2>/dev/null; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for _ in $(seq 60); do mariadb-admin ping --silent 2>/dev/null && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS dune;
  CREATE USER IF NOT EXISTS 'dune'@'localhost' IDENTIFIED BY 'dune';
  CREATE USER IF NOT EXISTS 'dune'@'127.0.0.1' IDENTIFIED BY 'dune';
  GRANT ALL ON dune.* TO 'dune'@'localhost'; GRANT ALL ON dune.* TO 'dune'@'127.0.0.1';"
