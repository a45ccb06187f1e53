-- Readable source of the asset webport.db, which DataBaseHelper.copyDataBase copies on first run.
-- Per-language tables: en de fr es it pt sv ru ja zh ko (the language columns of inapp_airports).
-- Per-region tables: na eu wo (SettingsActivity.region_codes). Per-country tables: the country codes
-- of the language list, plus uk (ToolsList reads it for "wo") and de (ToolsList's default).

PRAGMA user_version = 1;
BEGIN TRANSACTION;

-- android_metadata: read by Android's SQLiteDatabase when DataBaseHelper.openDataBase opens the copy
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- countries_en: SelectCountry (getAllCountries, always "en")
CREATE TABLE countries_en (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	code VARCHAR,
	country VARCHAR,
	region VARCHAR,
	aa1 VARCHAR,
	aa2 VARCHAR,
	ha1 VARCHAR,
	ha2 VARCHAR,
	ca1 VARCHAR,
	ca2 VARCHAR,
	show_travel INTEGER,
	show_airline INTEGER,
	show_hotel INTEGER,
	show_car INTEGER,
	language VARCHAR
);

-- tm_items: SelectAirlines, RewardHomeActivity, RewardsHotelsActivity, RewardsCarsActivity, SettingsActivity, More (rewards joins)
CREATE TABLE tm_items (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	s_code VARCHAR,
	s_title VARCHAR,
	s_type VARCHAR,
	s_phone VARCHAR,
	s_mobile_url VARCHAR,
	mobile_login_url VARCHAR,
	reward_enabled VARCHAR,
	reward_field3 VARCHAR,
	reward_field3_label VARCHAR,
	airline_agency VARCHAR,
	hotel_agency VARCHAR,
	car_agency VARCHAR
);

-- user_rewards: RewardHomeActivity, RewardsHotelsActivity, RewardsCarsActivity, RewardEditActivity, SettingsActivity, More
CREATE TABLE user_rewards (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	s_code VARCHAR,
	value1 VARCHAR,
	value2 VARCHAR,
	value3 VARCHAR,
	value4 VARCHAR,
	points VARCHAR,
	last_updated VARCHAR,
	autoupdate VARCHAR,
	update_frequency VARCHAR,
	miles_expirydate VARCHAR
);

-- fl_recentsearch: DataBaseHelper flight recent-search methods (no caller in the first commit)
CREATE TABLE fl_recentsearch (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	from_countrycode VARCHAR,
	to_countrycode VARCHAR,
	from_label VARCHAR,
	to_label VARCHAR,
	dep_date VARCHAR,
	ret_date VARCHAR,
	non_stop VARCHAR,
	travelers INTEGER,
	triptype VARCHAR,
	from_citycode VARCHAR,
	to_citycode VARCHAR
);

-- ho_recentsearch: HotelRecentSearchDialog
CREATE TABLE ho_recentsearch (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	city_code VARCHAR,
	citycode_label VARCHAR,
	checkin_date VARCHAR,
	checkout_date VARCHAR,
	no_guests INTEGER,
	no_rooms INTEGER,
	hoteltype INTEGER,
	city VARCHAR,
	state VARCHAR,
	country VARCHAR,
	stateid VARCHAR,
	countryid VARCHAR
);

-- ca_recentsearch: DataBaseHelper car recent-search methods (no caller in the first commit)
CREATE TABLE ca_recentsearch (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	pickupcity_code VARCHAR,
	pickupcity_label VARCHAR,
	pickup_city VARCHAR,
	pickupcity_state VARCHAR,
	pickupcity_country VARCHAR,
	pickupcity_stateid VARCHAR,
	pickupcity_countryid VARCHAR,
	pickup_date VARCHAR,
	dropoff_date VARCHAR,
	different_dropoff VARCHAR,
	pickuptime INTEGER,
	dropofftime INTEGER,
	dropoffcity_code VARCHAR,
	dropoffcity_label VARCHAR,
	dropoffcity VARCHAR
);

-- ap_recentsearch: DataBaseHelper airport recent-search methods (no caller in the first commit)
CREATE TABLE ap_recentsearch (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	textview VARCHAR,
	city VARCHAR,
	cityid VARCHAR,
	cityname VARCHAR,
	statename VARCHAR,
	countryname VARCHAR,
	gmt VARCHAR,
	countrycode VARCHAR,
	latitude VARCHAR,
	longitude VARCHAR,
	phone_no VARCHAR,
	email VARCHAR,
	wifi VARCHAR,
	arr_url VARCHAR,
	dt_arr_url VARCHAR,
	dep_url VARCHAR,
	dt_dep_url VARCHAR,
	mob_url VARCHAR,
	dtop_url VARCHAR,
	terminal_map VARCHAR,
	foodshops VARCHAR,
	terminal_map_dtop VARCHAR,
	foodshops_dtop VARCHAR,
	fb_url VARCHAR,
	twitter_url VARCHAR,
	googleplus_url VARCHAR,
	wiki_url VARCHAR,
	grnd_transpo_url VARCHAR,
	rental_car_url VARCHAR,
	parking_url VARCHAR,
	directions_url VARCHAR,
	grnd_transpo_dtop_url VARCHAR,
	rental_car_url_dtop VARCHAR,
	parking_dtop_url VARCHAR,
	directions_dtop_url VARCHAR
);

-- phone_na, phone_eu, phone_wo: PhoneDirectory and PhonelistAdapter ("phone_" + region); phone_wo also MyTripsSelectAirlines
CREATE TABLE phone_na (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	s_title VARCHAR,
	item_code VARCHAR,
	s_icao_code VARCHAR,
	s_type VARCHAR,
	s_phone VARCHAR,
	s_url VARCHAR,
	flightstatus VARCHAR,
	check_in VARCHAR,
	isdeleted VARCHAR DEFAULT 'n'
);
CREATE TABLE phone_eu (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	s_title VARCHAR,
	item_code VARCHAR,
	s_icao_code VARCHAR,
	s_type VARCHAR,
	s_phone VARCHAR,
	s_url VARCHAR,
	flightstatus VARCHAR,
	check_in VARCHAR,
	isdeleted VARCHAR DEFAULT 'n'
);
CREATE TABLE phone_wo (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	s_title VARCHAR,
	item_code VARCHAR,
	s_icao_code VARCHAR,
	s_type VARCHAR,
	s_phone VARCHAR,
	s_url VARCHAR,
	flightstatus VARCHAR,
	check_in VARCHAR,
	isdeleted VARCHAR DEFAULT 'n'
);
INSERT INTO phone_na (s_title, item_code, s_icao_code, s_type, s_phone, s_url, flightstatus, check_in) VALUES
	('American Airlines', 'AA', 'AAL', 'airline', '1-800-433-7300', 'https://www.aa.com', 'https://www.aa.com/travelInformation/flights/status', 'https://www.aa.com/reservation/view/find-your-trip'),
	('Air Canada', 'AC', 'ACA', 'airline', '1-888-247-2262', 'https://www.aircanada.com', 'https://www.aircanada.com/flightstatus', 'https://www.aircanada.com/checkin'),
	('Delta Air Lines', 'DL', 'DAL', 'airline', '1-800-221-1212', 'https://www.delta.com', 'https://www.delta.com/flightstatus', 'https://www.delta.com/checkin'),
	('United Airlines', 'UA', 'UAL', 'airline', '1-800-864-8331', 'https://www.united.com', 'https://www.united.com/flightstatus', 'https://www.united.com/checkin'),
	('Hilton', 'HH', '', 'hotel', '1-800-445-8667', 'https://www.hilton.com', '', ''),
	('Marriott', 'MC', '', 'hotel', '1-888-236-2427', 'https://www.marriott.com', '', ''),
	('Avis', 'ZI', '', 'car', '1-800-331-1212', 'https://www.avis.com', '', ''),
	('Hertz', 'ZE', '', 'car', '1-800-654-3131', 'https://www.hertz.com', '', ''),
	('Expedia', 'expedia', '', 'agency', '1-800-397-3342', 'https://www.expedia.com', '', '');
INSERT INTO phone_eu (s_title, item_code, s_icao_code, s_type, s_phone, s_url, flightstatus, check_in) VALUES
	('Air France', 'AF', 'AFR', 'airline', '+33 9 69 39 36 54', 'https://www.airfrance.com', 'https://www.airfrance.com/flight-status', 'https://www.airfrance.com/check-in'),
	('British Airways', 'BA', 'BAW', 'airline', '+44 344 493 0787', 'https://www.britishairways.com', 'https://www.britishairways.com/flightstatus', 'https://www.britishairways.com/checkin'),
	('Lufthansa', 'LH', 'DLH', 'airline', '+49 69 86 799 799', 'https://www.lufthansa.com', 'https://www.lufthansa.com/flightstatus', 'https://www.lufthansa.com/checkin'),
	('Hilton', 'HH', '', 'hotel', '+44 20 7856 8000', 'https://www.hilton.com', '', ''),
	('Europcar', 'EP', '', 'car', '+44 371 384 1087', 'https://www.europcar.com', '', ''),
	('Opodo', 'opodo', '', 'agency', '+44 20 3499 4600', 'https://www.opodo.com', '', '');
INSERT INTO phone_wo (s_title, item_code, s_icao_code, s_type, s_phone, s_url, flightstatus, check_in) VALUES
	('American Airlines', 'AA', 'AAL', 'airline', '1-800-433-7300', 'https://www.aa.com', 'https://www.aa.com/travelInformation/flights/status', 'https://www.aa.com/reservation/view/find-your-trip'),
	('British Airways', 'BA', 'BAW', 'airline', '+44 344 493 0787', 'https://www.britishairways.com', 'https://www.britishairways.com/flightstatus', 'https://www.britishairways.com/checkin'),
	('Emirates', 'EK', 'UAE', 'airline', '+971 600 555555', 'https://www.emirates.com', 'https://www.emirates.com/flightstatus', 'https://www.emirates.com/checkin'),
	('Singapore Airlines', 'SQ', 'SIA', 'airline', '+65 6223 8888', 'https://www.singaporeair.com', 'https://www.singaporeair.com/flightstatus', 'https://www.singaporeair.com/checkin'),
	('Hilton', 'HH', '', 'hotel', '1-800-445-8667', 'https://www.hilton.com', '', ''),
	('Marriott', 'MC', '', 'hotel', '1-888-236-2427', 'https://www.marriott.com', '', ''),
	('Avis', 'ZI', '', 'car', '1-800-331-1212', 'https://www.avis.com', '', ''),
	('Hertz', 'ZE', '', 'car', '1-800-654-3131', 'https://www.hertz.com', '', ''),
	('Expedia', 'expedia', '', 'agency', '1-800-397-3342', 'https://www.expedia.com', '', '');

-- shopping_rewards: RewardShoppingActivity, ShoppingRewardsAdd, RewardEditActivity, ShopperWebview, SettingsActivity
CREATE TABLE shopping_rewards (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	title VARCHAR,
	desktop_url VARCHAR,
	mobile_url VARCHAR,
	s_site VARCHAR,
	phone VARCHAR,
	reward_code VARCHAR,
	account_no VARCHAR,
	username VARCHAR,
	password VARCHAR
);

-- baggage_fees: BaggageFees
CREATE TABLE baggage_fees (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	airline VARCHAR,
	firstbag VARCHAR,
	secondbag VARCHAR
);

-- pets: DataBaseHelper.getpets (no caller in the first commit)
CREATE TABLE pets (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name VARCHAR,
	cabin VARCHAR,
	checked VARCHAR,
	type VARCHAR
);

-- hotel_pets: PetsHotels
CREATE TABLE hotel_pets (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	hotel_name VARCHAR,
	pet_friendly VARCHAR,
	phone INTEGER
);

-- airport_finder_<language>: AirportFinder ("airport_finder_" + default_language_code)
CREATE TABLE airport_finder_en (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_de (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_fr (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_es (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_it (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_pt (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_sv (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_ru (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_ja (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_zh (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);
CREATE TABLE airport_finder_ko (_id INTEGER PRIMARY KEY AUTOINCREMENT, s_continent VARCHAR, s_country VARCHAR, s_countrycode VARCHAR, s_state VARCHAR, population INTEGER);

-- more_travel_<country>: ToolsList (getToolsUrl, type 'tool') and MoreTravel (getCheckin, types fl/ho/ca)
CREATE TABLE more_travel_us (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_ca (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_gb (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_uk (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_au (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_in (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_de (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_fr (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_es (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_it (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_br (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_se (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_ru (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_jp (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_cn (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);
CREATE TABLE more_travel_kr (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, url VARCHAR, type VARCHAR);

-- statecodes: DataBaseHelper.getStateCodes (no caller in the first commit)
CREATE TABLE statecodes (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	statecode VARCHAR,
	statename VARCHAR
);

-- trips_flights: MyTrips, MyTripsAddFlighs, MyTripsNotification
CREATE TABLE trips_flights (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	airline_code VARCHAR,
	airline_name VARCHAR,
	airline_icao_code VARCHAR,
	flight_no VARCHAR,
	from_airport_code VARCHAR,
	to_airport_code VARCHAR,
	from_airport_name VARCHAR,
	to_airport_name VARCHAR,
	entry_date VARCHAR,
	record_no VARCHAR,
	dep_time VARCHAR,
	arr_time VARCHAR,
	sort_time VARCHAR,
	from_country VARCHAR,
	to_country VARCHAR,
	org_lat VARCHAR,
	org_lon VARCHAR,
	dest_lat VARCHAR,
	dest_lon VARCHAR,
	org_gmt_diff VARCHAR,
	dest_gmt_diff VARCHAR,
	dep_date VARCHAR,
	arr_date VARCHAR,
	org_ap_name VARCHAR,
	dest_ap_name VARCHAR
);

-- trips_hotels: MyTrips, MyTripsAddHotels
CREATE TABLE trips_hotels (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	hotel_code VARCHAR,
	hotel_name VARCHAR,
	cityid VARCHAR,
	city VARCHAR,
	state VARCHAR,
	country VARCHAR,
	reservation VARCHAR,
	checkin VARCHAR,
	checkout VARCHAR
);

-- trips_cars: MyTrips, MyTripsAddHotels
CREATE TABLE trips_cars (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	car_code VARCHAR,
	car_name VARCHAR,
	cityid VARCHAR,
	city VARCHAR,
	state VARCHAR,
	country VARCHAR,
	reservation VARCHAR,
	pickupdate VARCHAR,
	dropoffdate VARCHAR,
	pickuptime VARCHAR,
	dropofftime VARCHAR,
	time_sort VARCHAR
);

-- packing_list: PackingList
CREATE TABLE packing_list (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	subtitle VARCHAR,
	title VARCHAR,
	checked VARCHAR,
	maincat VARCHAR
);

-- shopping_rank: Shopping
CREATE TABLE shopping_rank (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	points INTEGER,
	cat_id INTEGER,
	s_site VARCHAR
);

-- categories: Shopping, GiftCards (countrycode = lowercased country_of_res; icon = a key of Shopping.icons_sel)
CREATE TABLE categories (
	cat_id INTEGER,
	title VARCHAR,
	countrycode VARCHAR,
	icon VARCHAR,
	displayorder INTEGER
);
INSERT INTO categories (cat_id, title, countrycode, icon, displayorder) VALUES
	(1, 'All', 'us', 'shop_all', 1),
	(2, 'Clothing', 'us', 'shop_clothing', 2),
	(3, 'Electronics', 'us', 'shop_electronics', 3),
	(4, 'Home', 'us', 'shop_home', 4),
	(1, 'All', 'ca', 'shop_all', 1),
	(2, 'Clothing', 'ca', 'shop_clothing', 2),
	(3, 'Electronics', 'ca', 'shop_electronics', 3);

-- shopping_recent_search: Shopping
CREATE TABLE shopping_recent_search (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	text VARCHAR
);

-- inapp_airports: PurchaseListAdapter (getPurchaseList; the name column is default_language_code), getApLocalInfo
CREATE TABLE inapp_airports (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	airport_code VARCHAR,
	cityid VARCHAR,
	city_name VARCHAR,
	en VARCHAR,
	ja VARCHAR,
	de VARCHAR,
	fr VARCHAR,
	es VARCHAR,
	it VARCHAR,
	pt VARCHAR,
	ko VARCHAR,
	ru VARCHAR,
	sv VARCHAR,
	zh VARCHAR,
	latitude VARCHAR,
	longitude VARCHAR
);
INSERT INTO inapp_airports (airport_code, cityid, city_name, en, ja, de, fr, es, it, pt, ko, ru, sv, zh, latitude, longitude) VALUES
	('LHR', '2643743', 'London', 'London (LHR)', 'ロンドン (LHR)', 'London (LHR)', 'Londres (LHR)', 'Londres (LHR)', 'Londra (LHR)', 'Londres (LHR)', '런던 (LHR)', 'Лондон (LHR)', 'London (LHR)', '伦敦 (LHR)', '51.4700', '-0.4543'),
	('JFK', '5128581', 'New York', 'New York (JFK)', 'ニューヨーク (JFK)', 'New York (JFK)', 'New York (JFK)', 'Nueva York (JFK)', 'New York (JFK)', 'Nova Iorque (JFK)', '뉴욕 (JFK)', 'Нью-Йорк (JFK)', 'New York (JFK)', '纽约 (JFK)', '40.6413', '-73.7781'),
	('CDG', '2988507', 'Paris', 'Paris (CDG)', 'パリ (CDG)', 'Paris (CDG)', 'Paris (CDG)', 'París (CDG)', 'Parigi (CDG)', 'Paris (CDG)', '파리 (CDG)', 'Париж (CDG)', 'Paris (CDG)', '巴黎 (CDG)', '49.0097', '2.5479');

COMMIT;
