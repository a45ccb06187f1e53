-- Seed rows of the rewards area: an agency program that RewardsAdd can offer (reward_enabled 'y').
-- webport_directory.sql already seeds the programs EK, SQ (airline), MC (hotel), ZE (car) and expedia
-- (agency). The user's accounts (user_rewards, shopping_rewards) are not shipped.

INSERT INTO tm_items (s_code, s_title, s_type, s_phone, s_mobile_url, mobile_login_url, reward_enabled, reward_field3, reward_field3_label, airline_agency, hotel_agency, car_agency) VALUES
	('orbitz', 'Orbitz', 'agency', '1-888-656-4546', 'https://m.orbitz.example', 'https://m.orbitz.example/signin', 'y', 'n', '', 'y', 'y', 'y');
