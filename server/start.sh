#!/usr/bin/env bash
# Brings up PostgreSQL and the Parse Server of server/config.json on this machine, and waits until
# http://localhost:1337/parse/health answers. Running it again with both up does nothing.
set -euo pipefail
cd "$(dirname "$0")"

cluster=$(pg_lsclusters -h | head -n 1)
read -r version name _ <<< "$cluster"
pg_ctlcluster "$version" "$name" start > /dev/null 2>&1 || true
until runuser -u postgres -- pg_isready -q; do sleep 1; done
if ! runuser -u postgres -- psql -tAc "select 1 from pg_roles where rolname = 'lana'" | grep -q 1; then
    runuser -u postgres -- psql -qc "create role lana login password 'lana'"
    runuser -u postgres -- createdb -O lana lana
fi

[ -d node_modules ] || npm ci --no-audit --no-fund
if ! curl -sf http://localhost:1337/parse/health > /dev/null; then
    nohup node_modules/.bin/parse-server config.json > parse-server.log 2>&1 &
fi
for _ in $(seq 1 60); do
    curl -sf http://localhost:1337/parse/health > /dev/null && exit 0
    sleep 1
done
echo "Parse Server did not come up; see server/parse-server.log" >&2
exit 1
