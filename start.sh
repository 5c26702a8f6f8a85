#!/usr/bin/env bash
# The start: builds the app, then runs AppActivity under Robolectric with a bridge console on
# standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.cocos.game.Start
