-- Seed rows of the directory area: reward programs (tm_items) for AirportDetails,
-- RewardsAdd and SelectAirlines; travel and best-fare sites (more_travel_<country>, types fl/ho/ca
-- for MoreTravel and bf for BestfareActivity); the packing list.

INSERT INTO tm_items (s_code, s_title, s_type, s_phone, s_mobile_url, mobile_login_url, reward_enabled, reward_field3, reward_field3_label, airline_agency, hotel_agency, car_agency) VALUES
	('EK', 'Emirates', 'airline', '+971 600 555555', 'https://m.emirates.example', 'https://m.emirates.example/login', 'y', 'y', 'Skywards tier', 'n', 'n', 'n'),
	('SQ', 'Singapore Airlines', 'airline', '+65 6223 8888', 'https://m.singaporeair.example', '', 'y', 'n', '', 'n', 'n', 'n'),
	('MC', 'Marriott', 'hotel', '1-888-236-2427', 'https://m.marriott.example', '', 'y', 'n', '', 'n', 'n', 'n'),
	('ZE', 'Hertz', 'car', '1-800-654-3131', 'https://m.hertz.example', '', 'y', 'n', '', 'n', 'n', 'n'),
	('expedia', 'Expedia', 'agency', '1-800-397-3342', 'https://m.expedia.example', '', 'n', 'n', '', 'y', 'y', 'y');

INSERT INTO more_travel_us (title, url, type) VALUES
	('Delta', 'https://www.delta.example', 'fl'),
	('United', 'https://www.united.example', 'fl'),
	('Hilton', 'https://www.hilton.example', 'ho'),
	('Avis', 'https://www.avis.example', 'ca'),
	('Kayak', 'https://www.kayak.example', 'bf'),
	('Google Flights', 'https://flights.google.example', 'bf');
INSERT INTO more_travel_uk (title, url, type) VALUES
	('British Airways', 'https://www.britishairways.example', 'fl'),
	('Premier Inn', 'https://www.premierinn.example', 'ho'),
	('Europcar', 'https://www.europcar.example', 'ca'),
	('Skyscanner', 'https://www.skyscanner.example', 'bf');

INSERT INTO packing_list (subtitle, title, checked, maincat) VALUES
	('', 'Documents', 'n', 'y'),
	('Passport', 'Documents', 'n', 'n'),
	('Boarding pass', 'Documents', 'n', 'n'),
	('', 'Clothing', 'n', 'y'),
	('Sweater', 'Clothing', 'n', 'n'),
	('Socks', 'Clothing', 'n', 'n'),
	('', 'Toiletries', 'n', 'y'),
	('Toothbrush', 'Toiletries', 'n', 'n');

-- MoreTravel, BestfareActivity, FlightsActivity, HotelsActivity and ToolsList read
-- more_travel_<country of residence>: each country setup can choose that has no list gets the one
-- the rest of the world reads (uk); de, which has its tools and an airline, the other kinds.
INSERT INTO more_travel_gb (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_ca (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_au (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_in (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_fr (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_es (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_it (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_br (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_se (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_ru (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_jp (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_cn (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_kr (title, url, type) SELECT title, url, type FROM more_travel_uk;
INSERT INTO more_travel_de (title, url, type) SELECT title, url, type FROM more_travel_uk WHERE type IN ('ho', 'ca', 'bf');

-- AirportDetails reads a directory entry's phone from tm_items: each entry of phone_wo, phone_na and
-- phone_eu that has no row yet gets one (the first table's phone where they differ).
INSERT INTO tm_items (s_code, s_title, s_type, s_phone, reward_enabled) SELECT item_code, s_title, s_type, s_phone, 'n' FROM phone_wo WHERE item_code NOT IN (SELECT s_code FROM tm_items);
INSERT INTO tm_items (s_code, s_title, s_type, s_phone, reward_enabled) SELECT item_code, s_title, s_type, s_phone, 'n' FROM phone_na WHERE item_code NOT IN (SELECT s_code FROM tm_items);
INSERT INTO tm_items (s_code, s_title, s_type, s_phone, reward_enabled) SELECT item_code, s_title, s_type, s_phone, 'n' FROM phone_eu WHERE item_code NOT IN (SELECT s_code FROM tm_items);
