CREATE TABLE wifi_monitors (mac VARCHAR(17), ch INT);

CREATE TABLE snapped_packets (
    id INT AUTO_INCREMENT PRIMARY KEY,
    wlan_monitor VARCHAR(17), src VARCHAR(17), dst VARCHAR(17), bssid VARCHAR(17),
    type VARCHAR(32), subtype VARCHAR(32), `signal` FLOAT
);

CREATE TABLE user (id INT PRIMARY KEY, team_id INT);

CREATE TABLE sparring (id INT PRIMARY KEY, bears_team_id INT, bulls_team_id INT, status INT, battle_effects INT);

CREATE TABLE battle_cheats_enabled (id INT PRIMARY KEY, slot1 INT DEFAULT 0, slot2 INT DEFAULT 0, slot3 INT DEFAULT 0);

CREATE TABLE battle_cheats (
    id INT PRIMARY KEY, cheat_type INT, started DATETIME, target_id INT,
    rate_direction INT, casted_price INT, caster_id INT
);

CREATE TABLE battle_cheats_config (id INT PRIMARY KEY, name VARCHAR(64), duration INT, `offset` INT);
