-- countries_en: the country of residence list (SelectCountry); every tab shown
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('AU', 'Australia', 'wo', 1, 1, 1, 1, 'en');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('BR', 'Brazil', 'wo', 1, 1, 1, 1, 'pt');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('CA', 'Canada', 'na', 1, 1, 1, 1, 'en');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('CN', 'China', 'wo', 1, 1, 1, 1, 'zh');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('FR', 'France', 'eu', 1, 1, 1, 1, 'fr');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('DE', 'Germany', 'eu', 1, 1, 1, 1, 'de');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('IN', 'India', 'wo', 1, 1, 1, 1, 'en');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('IT', 'Italy', 'eu', 1, 1, 1, 1, 'it');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('JP', 'Japan', 'wo', 1, 1, 1, 1, 'ja');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('MX', 'Mexico', 'na', 1, 1, 1, 1, 'es');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('RU', 'Russia', 'eu', 1, 1, 1, 1, 'ru');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('KR', 'South Korea', 'wo', 1, 1, 1, 1, 'ko');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('ES', 'Spain', 'eu', 1, 1, 1, 1, 'es');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('SE', 'Sweden', 'eu', 1, 1, 1, 1, 'sv');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('GB', 'United Kingdom', 'eu', 1, 1, 1, 1, 'en');
INSERT INTO countries_en (code, country, region, show_travel, show_airline, show_hotel, show_car, language) VALUES ('US', 'United States', 'na', 1, 1, 1, 1, 'en');
