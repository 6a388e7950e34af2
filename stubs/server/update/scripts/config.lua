-- update 1: settings the scripts read at start
UPDATE_VERSION = 1
