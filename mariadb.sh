#!/bin/bash
# Makes the MariaDB server that MyXDB needs ready on localhost: installs it from Debian's packages
# when it is missing, starts it in the background when none is running, lets root log in over TCP
# with the empty password that the code uses, and loads the schema when MYXDB_2003 does not exist.
# It never drops a database.
set -e
cd "$(dirname "$0")"

if ! dpkg -s mariadb-server > /dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin ping > /dev/null 2>&1; then
    [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql > /dev/null
    mkdir -p /run/mysqld
    chown mysql:mysql /run/mysqld
    setsid mariadbd-safe > /tmp/mariadb.log 2>&1 < /dev/null &
    for i in $(seq 60); do
        mariadb-admin ping > /dev/null 2>&1 && break
        sleep 1
    done
fi

mariadb -u root -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('')"

if ! mariadb -u root -e "USE MYXDB_2003" 2> /dev/null; then
    mariadb -u root < src/main/sql/myxdb.sql
fi
