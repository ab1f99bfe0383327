-- 初始化脚本：仅在 ipc_butler_config 表不存在时执行一次（SqliteUtils.initSqlLiteDb）
-- 语句以分号分隔，字符串内不得出现分号

CREATE TABLE ipc_butler_config (
    id           INTEGER PRIMARY KEY AUTOINCREMENT,
    config_key   TEXT NOT NULL UNIQUE,
    config_value TEXT
);

INSERT INTO ipc_butler_config (config_key, config_value) VALUES ('remoteConfigEnabled', '1');
INSERT INTO ipc_butler_config (config_key, config_value) VALUES ('localConfigEnabled', '0');

CREATE TABLE strategy (
    id                    INTEGER PRIMARY KEY AUTOINCREMENT,
    method                TEXT NOT NULL UNIQUE,
    mqtt_rpc_data_message TEXT
);

CREATE TABLE facility_register_info (
    id                       INTEGER PRIMARY KEY AUTOINCREMENT,
    tenant_id                INTEGER,
    tenant_name              TEXT,
    customer_id              INTEGER,
    customer_name            TEXT,
    product_id               INTEGER,
    product_name             TEXT,
    product_code             TEXT,
    facility_code            TEXT,
    secret_key               TEXT,
    mac_address              TEXT,
    gateway_host             TEXT,
    gateway_port             TEXT,
    mqtt_addr_host           TEXT,
    mqtt_addr_port           TEXT,
    register_code            INTEGER,
    register_msg             TEXT,
    register_expiration_time INTEGER,
    token                    TEXT,
    token_update_time        INTEGER
);

CREATE TABLE incident_recall (
    id            INTEGER PRIMARY KEY AUTOINCREMENT,
    name          TEXT,
    outlier_desc  TEXT,
    upsert_time   INTEGER,
    warning_level TEXT
);

CREATE TABLE sys_setting (
    id                     INTEGER PRIMARY KEY AUTOINCREMENT,
    issue_file_path        TEXT,
    download_file_path     TEXT,
    download_rate_limiting TEXT,
    system_version         TEXT
);

INSERT INTO sys_setting (issue_file_path, download_file_path, download_rate_limiting, system_version)
VALUES ('data/issue', 'data/download', '1024', '1.0.0');

CREATE TABLE port_control (
    id            INTEGER PRIMARY KEY AUTOINCREMENT,
    request_id    TEXT,
    status        INTEGER,
    name          TEXT,
    description   TEXT,
    control_type  TEXT,
    control_way   TEXT,
    control_ports TEXT,
    create_time   INTEGER
);

CREATE TABLE hardware_strategy (
    id                 INTEGER PRIMARY KEY AUTOINCREMENT,
    request_id         TEXT,
    status             INTEGER,
    name               TEXT,
    description        TEXT,
    hardware_interface TEXT,
    control_way        TEXT,
    create_time        INTEGER
);

CREATE TABLE software_template (
    id          INTEGER PRIMARY KEY AUTOINCREMENT,
    request_id  TEXT,
    status      INTEGER,
    name        TEXT,
    description TEXT,
    type        TEXT,
    control_way TEXT,
    create_time INTEGER
);

CREATE TABLE software_install (
    id        INTEGER PRIMARY KEY AUTOINCREMENT,
    name      TEXT NOT NULL UNIQUE,
    version   TEXT,
    path      TEXT,
    publisher TEXT
);

CREATE TABLE attr_monitor (
    id     INTEGER PRIMARY KEY AUTOINCREMENT,
    name   TEXT,
    config TEXT,
    status INTEGER
);
