-- The bundled database (assets/data.db): the build runs this file through sqlite3.
-- DatabaseHelper.openDatabase copies data.db from the assets on first start.

-- Settings as key/value rows; the positional inserts give the column order (key, number, string).
CREATE TABLE configs (key TEXT, number INTEGER, string TEXT);

CREATE TABLE users (code INTEGER PRIMARY KEY, user TEXT, pass TEXT, name TEXT, type TEXT, areas TEXT);

-- SELECT * FROM areas reads the code first and the name second.
CREATE TABLE areas (code INTEGER PRIMARY KEY, name TEXT, unitmode INTEGER);

CREATE TABLE tables (code INTEGER PRIMARY KEY, name TEXT, status TEXT, offprice INTEGER DEFAULT 0,
    area_code INTEGER, timein TEXT, timeout TEXT, SDT TEXT);

CREATE TABLE menu_group (id INTEGER PRIMARY KEY, name_group TEXT);

-- code is the item's key. sl_oder stays NULL until the item is being ordered.
CREATE TABLE menuitems (code TEXT, name TEXT, unit TEXT, price1 NUMERIC, price2 NUMERIC, price3 NUMERIC,
    kind INTEGER, category INTEGER, store INTEGER, tag TEXT, word TEXT, image BLOB, gh_chu TEXT,
    sl_oder INTEGER, SL_tonkho INTEGER DEFAULT 0, del INTEGER DEFAULT 0, sync INTEGER DEFAULT 0);

-- service: quantity sent to the kitchen; new: quantity not yet sent.
CREATE TABLE orderitems (code INTEGER PRIMARY KEY, table_code INTEGER, menuitem_code TEXT, extrainfo TEXT,
    price REAL, offprice INTEGER, count INTEGER, service INTEGER DEFAULT 0, new INTEGER DEFAULT 0,
    accept INTEGER, time TEXT);

CREATE TABLE pays (pay_id INTEGER, time TEXT, user_code TEXT, timein TEXT, rawmoney REAL, servicemoney REAL,
    timemoney REAL, offprice REAL, vatprice REAL, money REAL, paytype INTEGER, area_code INTEGER,
    table_code INTEGER, item_codes TEXT, item_counts TEXT, item_prices TEXT, item_offs TEXT,
    guestnum INTEGER, note TEXT, customer TEXT, adiff REAL, pdiff REAL, offmoney REAL, hourprice REAL,
    del INTEGER DEFAULT 0);

-- Stock movements: stock before (slast), in, out, sold, and stock after (shave).
CREATE TABLE storetrans (id INTEGER PRIMARY KEY, code TEXT, time TEXT, slast INTEGER DEFAULT 0,
    sin INTEGER DEFAULT 0, sout INTEGER DEFAULT 0, ssell INTEGER DEFAULT 0, shave INTEGER DEFAULT 0);

-- type 1 income, 0 expense
CREATE TABLE moneys (id INTEGER PRIMARY KEY, type INTEGER, subtype INTEGER, money INTEGER, comment TEXT,
    time TEXT);

-- insert into printer values (?,?,type,0,0,-1,-1): inbep/inbill hold the kitchen/bill printer's name.
CREATE TABLE printer (name TEXT, adress TEXT, loai INTEGER, inbep TEXT, inbill TEXT, giaybep INTEGER,
    giaybill INTEGER);

-- The remembered login (user name in key, password in string); '' when none is remembered.
INSERT INTO configs VALUES ('', 8888, '');
INSERT INTO configs VALUES ('areaversion', 0, '');
INSERT INTO configs VALUES ('menuversion', 0, '');
INSERT INTO configs VALUES ('categoryversion', 0, '');
INSERT INTO configs VALUES ('tableversion', 0, '');
-- The twelve note labels of the order dialog, split on '|'.
INSERT INTO configs VALUES ('MenuItemExtra', 0, 'Ít|Đá|Nóng|Nhiều|Sữa|Lạnh|Không|Đường|Ngọt|Có|Gừng|Chua');
INSERT INTO configs VALUES ('footer1', 1, 'Cảm ơn quý khách!');
INSERT INTO configs VALUES ('footer2', 1, 'Hẹn gặp lại!');

INSERT INTO users (code, user, pass, name, type, areas) VALUES (1, 'admin', 'admin', 'Admin', '123450', '');
