-- Seed rows of the rewards area: one saved account per list of RewardsGroup (stores, airlines,
-- hotels, cars, agencies), and an agency program that RewardsAdd can offer (reward_enabled 'y').
-- webport_directory.sql already seeds the programs EK, SQ (airline), MC (hotel), ZE (car), expedia
-- (agency) and the Emirates account. Passwords are stored encrypted, as the add screens save them.

INSERT INTO tm_items (s_code, s_title, s_type, s_phone, s_mobile_url, mobile_login_url, reward_enabled, reward_field3, reward_field3_label, airline_agency, hotel_agency, car_agency) VALUES
	('orbitz', 'Orbitz', 'agency', '1-888-656-4546', 'https://m.orbitz.example', 'https://m.orbitz.example/signin', 'y', 'n', '', 'y', 'y', 'y');

-- Marriott 'MR5550001' / user 'jdoe' / 'bonvoy22'; Hertz 'HZ778812' / 'gold4car';
-- Orbitz user 'jdoe@mail.example' / 'trip2go'
INSERT INTO user_rewards (s_code, value1, value2, value3, value4, points, miles_expirydate) VALUES
	('MC', 'MR5550001', '659QgGC7KSO24VnXFDBe5A==', '', 'jdoe', '12000', 'Dec 31, 2027'),
	('ZE', 'HZ778812', 'ynYdTZHgLE+budS57TYr3w==', '', '', '3', ''),
	('orbitz', 'OB-40021', 'Ti5AV5nUNyJYkMIKqFVNRg==', '', 'jdoe@mail.example', '850', '');

-- Store account: user 'shopper1' / 'shop123'
INSERT INTO shopping_rewards (title, desktop_url, mobile_url, s_site, phone, reward_code, account_no, username, password) VALUES
	('Target', 'https://www.target.example', 'https://m.target.example', 'target', '1-800-440-0680', 'TGT', '', 'shopper1', 'LJSC1FLaO2gDU1HtT55DaA==');
