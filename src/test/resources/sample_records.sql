-- Sample user records for tests (host.Tests.sampleRecords): trips, reward accounts and store logins.
INSERT INTO trips_flights (airline_code, airline_name, airline_icao_code, flight_no, from_airport_code, to_airport_code, from_airport_name, to_airport_name, entry_date, record_no, dep_time, arr_time, sort_time, from_country, to_country, org_lat, org_lon, dest_lat, dest_lon, org_gmt_diff, dest_gmt_diff, dep_date, arr_date, org_ap_name, dest_ap_name)
	VALUES ('EK', 'Emirates', 'UAE', '202', 'JFK', 'DXB', 'New York', 'Dubai', date('now', '+5 day'), 'EKR7Q2', '11:00 PM', '7:45 PM', '23:00', 'United States', 'United Arab Emirates', '40.6413', '-73.7781', '25.2532', '55.3657', '-5', '4', strftime('%m/%d/%Y', 'now', '+5 day'), strftime('%m/%d/%Y', 'now', '+6 day'), 'John F Kennedy International', 'Dubai International');
INSERT INTO trips_flights (airline_code, airline_name, airline_icao_code, flight_no, from_airport_code, to_airport_code, from_airport_name, to_airport_name, entry_date, record_no, dep_time, arr_time, sort_time, from_country, to_country, org_lat, org_lon, dest_lat, dest_lon, org_gmt_diff, dest_gmt_diff, dep_date, arr_date, org_ap_name, dest_ap_name)
	VALUES ('AA', 'American Airlines', 'AAL', '2', 'LAX', 'JFK', 'Los Angeles', 'New York', date('now', '+12 day'), 'AAX4M1', '8:00 AM', '4:25 PM', '08:00', 'United States', 'United States', '33.9416', '-118.4085', '40.6413', '-73.7781', '-8', '-5', strftime('%m/%d/%Y', 'now', '+12 day'), strftime('%m/%d/%Y', 'now', '+12 day'), 'Los Angeles International', 'John F Kennedy International');
INSERT INTO trips_flights (airline_code, airline_name, airline_icao_code, flight_no, from_airport_code, to_airport_code, from_airport_name, to_airport_name, entry_date, record_no, dep_time, arr_time, sort_time, from_country, to_country, org_lat, org_lon, dest_lat, dest_lon, org_gmt_diff, dest_gmt_diff, dep_date, arr_date, org_ap_name, dest_ap_name)
	VALUES ('SQ', 'Singapore Airlines', 'SIA', '26', 'SIN', 'FRA', 'Singapore', 'Frankfurt', date('now', '-10 day'), 'SQ9K3D', '12:05 AM', '7:10 AM', '00:05', 'Singapore', 'Germany', '1.3644', '103.9915', '50.0379', '8.5622', '8', '1', strftime('%m/%d/%Y', 'now', '-10 day'), strftime('%m/%d/%Y', 'now', '-10 day'), 'Singapore Changi', 'Frankfurt am Main');
INSERT INTO trips_hotels (hotel_code, hotel_name, cityid, city, state, country, reservation, checkin, checkout)
	VALUES ('MC', 'Marriott', '1940345', 'Dubai', '', 'United Arab Emirates', 'MC-55821', date('now', '+6 day'), date('now', '+9 day'));
INSERT INTO trips_hotels (hotel_code, hotel_name, cityid, city, state, country, reservation, checkin, checkout)
	VALUES ('HH', 'Hilton', '650272', 'Frankfurt', '', 'Germany', 'HH-10442', date('now', '-10 day'), date('now', '-7 day'));
INSERT INTO trips_cars (car_code, car_name, cityid, city, state, country, reservation, pickupdate, dropoffdate, pickuptime, dropofftime, time_sort)
	VALUES ('ZE', 'Hertz', '2459115', 'New York', 'New York', 'United States', 'ZE-77310', date('now', '+13 day'), date('now', '+15 day'), '5:30 PM', '10:00 AM', '17:30');
INSERT INTO trips_cars (car_code, car_name, cityid, city, state, country, reservation, pickupdate, dropoffdate, pickuptime, dropofftime, time_sort)
	VALUES ('ZI', 'Avis', '650272', 'Frankfurt', '', 'Germany', 'ZI-20981', date('now', '-9 day'), date('now', '-8 day'), '9:00 AM', '6:00 PM', '09:00');
-- Emirates account 'EK123456', password 'skypass1' (stored encrypted, as RewardsAdd saves it)
INSERT INTO user_rewards (s_code, value1, value2, value3, value4, points) VALUES
	('EK', 'EK123456', 'CsK2v8i6IMFLrAgEWyDGRg==', 'Gold', '', '52000');
-- Marriott 'MR5550001' / user 'jdoe' / 'bonvoy22', Hertz 'HZ778812' / 'gold4car',
-- Orbitz user 'jdoe@mail.example' / 'trip2go'
INSERT INTO user_rewards (s_code, value1, value2, value3, value4, points, miles_expirydate) VALUES
	('MC', 'MR5550001', '659QgGC7KSO24VnXFDBe5A==', '', 'jdoe', '12000', 'Dec 31, 2027'),
	('ZE', 'HZ778812', 'ynYdTZHgLE+budS57TYr3w==', '', '', '3', ''),
	('orbitz', 'OB-40021', 'Ti5AV5nUNyJYkMIKqFVNRg==', '', 'jdoe@mail.example', '850', '');
-- Store account: user 'shopper1' / 'shop123'
INSERT INTO shopping_rewards (title, desktop_url, mobile_url, s_site, phone, reward_code, account_no, username, password) VALUES
	('Target', 'https://www.target.example', 'https://m.target.example', 'target', '1-800-440-0680', 'TGT', '', 'shopper1', 'LJSC1FLaO2gDU1HtT55DaA==');
INSERT INTO shopping_rewards (title, desktop_url, mobile_url, s_site, phone, reward_code, account_no, username, password) VALUES
	('megamart', 'http://www.megamart.example/', 'http://m.megamart.example/', 'megamart', '800-555-0101', 'MM', '', 'shopper.jane', 'VGJ0XUlJLXVy5DsiyO7Gww=='),
	('techhub', 'http://www.techhub.example/', 'http://m.techhub.example/', 'techhub', '800-555-0102', 'TH', 'TH99887766', '', '');
